/*
 * Looks up resource ids by name in the running app's package through Resources.getIdentifier. init
 * must be called first, because the lookups read the static context; only getColor uses the
 * context passed to it, so it works without init.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称取运行中应用的资源（getIdentifier）
 */
public class ResUtils {
    private static final ResUtils instance = new ResUtils();
    /**
     * application context，由AbsChannelSdk.init设置
     */
    private static Context context;

    public static ResUtils getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutResByName(String name) {
        return getResId(name, "layout");
    }

    public int getIdResByName(String name) {
        return getResId(name, "id");
    }

    public int getDrawableResIDByName(String name) {
        return getResId(name, "drawable");
    }

    public Drawable getDrawable(String name) {
        // A name that is not found gives id 0, and getDrawable throws Resources.NotFoundException
        // for it.
        return context.getResources().getDrawable(getDrawableResIDByName(name));
    }

    public int getColor(Context ctx, String name) {
        return ctx.getResources().getColor(ctx.getResources().getIdentifier(name, "color", ctx.getPackageName()));
    }
}
