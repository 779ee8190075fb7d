package jy.sdk.gamesdk.utils;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules the login screens rest on: RegMsgUtil's input checks and EncTool's coding of passwords. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** Pairs of input and the message the rule gives ("" where the input passes). */
    private static void rule(Function<String, String> check, String... cases) {
        for (int i = 0; i < cases.length; i += 2) {
            String message = check.apply(cases[i]);
            assertEquals(cases[i], cases[i + 1], message == null ? "" : message);
        }
    }

    @Test
    public void phoneAndCode() {
        rule(p -> RegMsgUtil.checkPhone(p) ? "" : "bad", "13812345678", "", "19912345678", "", null, "bad", "11812345678", "bad",
                "1381234567", "bad", "138123456789", "bad", "1381234567a", "bad", " 13812345678", "bad");
        rule(p -> RegMsgUtil.checkPhoneVcode(p, "1234"), "", "手机号码不能为空", "10812345678", "手机号格式错误", "13812345678", "");
        rule(c -> RegMsgUtil.checkPhoneVcode("13812345678", c), "", "请输入验证码", "123", "请输入验证码", "1234", "");
    }

    @Test
    public void accountNames() {
        rule(RegMsgUtil::checkUserNameLogin, "", "账号输入为空", "abc", "账号应为4-12位", "abcd", "", "1234567890ab", "",
                "1234567890abc", "账号应为4-12位");
        rule(RegMsgUtil::checkUserNameReg, null, "账号不能为空", "a1234", "账号应为6-10位", "a12345", "", "Z_3456789@", "",
                "a123456789x", "账号应为6-10位", "_abcdef", "账号应以字母开头", "1abcdef", "账号应以字母开头");
    }

    @Test
    public void passwords() {
        rule(RegMsgUtil::checkPasswordLogin, "", "密码不能为空", "abc", "密码应为4-16位", "abcd", "", "1234567890abcdef", "",
                "1234567890abcdefg", "密码应为4-16位");
        rule(p -> RegMsgUtil.checkPassword(p, p), "", "密码或确认密码输入为空", "abcde", "密码应为6-16位", "abcdef", "",
                "1234567890abcdef", "", "1234567890abcdefg", "密码应为6-16位");
        rule(p -> RegMsgUtil.checkPassword("abcdef", p), "", "密码或确认密码输入为空", "abcdeg", "两次密码输入不一致", "abcdef ", "两次密码输入不一致");
    }

    /** Account screens send the coded password; init's `app` value codes "name@" + that, and the SDK logs in with its parts. */
    @Test
    public void encToolRoundTripAsTheProtocolUsesIt() {
        String sent = EncTool.encryptPassword("pw密码12");
        assertTrue(sent, sent.matches("[0-9a-f]{32}"));
        assertEquals(sent, EncTool.encryptPassword("pw密码12"));
        assertNotEquals(sent, EncTool.encryptPassword("pw密码13"));
        assertEquals("pw密码12", EncTool.decryptPassword(sent));

        String app = EncTool.encryptPassword("ljname@" + sent);
        assertArrayEquals(new String[]{"ljname", sent}, EncTool.decryptPassword(app).split("@"));
        assertThrows(IllegalArgumentException.class, () -> EncTool.decryptPassword(app.substring(2)));
    }
}
