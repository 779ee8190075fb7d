package jy.sdk.gamesdk.update;

import android.support.v4.content.FileProvider;

/**
 * SDK自己的FileProvider（authority为 包名.jyfileprovider），安装包和上传图片用它生成content uri
 */
public class JyFileProvider extends FileProvider {
}
