/*
 * Validates phone, verification code, account and password input for registration and login. Each
 * check returns a user-facing error message for the first rule broken, or null when the input
 * passes.
 */
package jy.sdk.gamesdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串信息格式选择
 * 
 */

public class RegMsgUtil {

    /**判断是否电话格式*/
    public static boolean checkPhone(String phone){
    	if(TextUtils.isEmpty(phone)) return false;
    	
		// Eleven digits: a 1, then a digit from 2 to 9, then nine more. The anchors make find
		// match the whole string, so "13812345678" passes, while "10812345678" and any 12-digit
		// number fail.
		Pattern p = Pattern.compile("^1[23456789]\\d{9}$");
		Matcher m = p.matcher(phone);
		if (m.find()) {// 电话格式
			return true;
		} else {
			return false;
		}
    }
	
    /**
     * 判断vcode输入是否符合要求
     */
    public static String checkPhoneVcode(String phone,String verify ){
    	if (TextUtils.isEmpty(phone)){
    		return "手机号码不能为空";
    	}else if (!checkPhone(phone)){
    		return "手机号格式错误";
    	}else if(TextUtils.isEmpty(verify) || verify.length()<4){
    		return "请输入验证码";
    	}
    	return null;
    }
    
    
    /**
     * 判断账号是否符合要求reg使用
     */
    public static String checkUserNameReg(String userName){
    	
    	if (TextUtils.isEmpty(userName)) {
			return "账号不能为空";
		}else if(userName.length() > 10 || userName.length() < 6){
			return "账号应为6-10位";
		}

		// Only the first character is checked: "a12345" passes and "1abcde" fails.
		Pattern p = Pattern.compile("^[a-zA-Z]");
		Matcher m = p.matcher(userName);
		if (!m.find()) {// 账号格式
			return "账号应以字母开头";
		}
		
		return null;
    }
    
    /**
     * 判断账号是否符合要求login使用
     */
    public static String checkUserNameLogin(String userName){
    	
    	if (TextUtils.isEmpty(userName)) {
			return "账号输入为空";
		}else if(userName.length() > 12 || userName.length() < 4){
			return "账号应为4-12位";
		}

		return null;
    }
    

    /**
     * 判断密码是否符合要求reg使用
     */
    public static String checkPasswordReg(String password){
    	
    	if (TextUtils.isEmpty(password)) {
			return "密码输入为空";
		}else if(password.length() > 16 || password.length() < 6){
			return "密码应为6-16位";
		}
    	return null;
    }
    
    /**
     * 判断密码是否符合要求login使用
     */
    public static String checkPasswordLogin(String password){
    	
    	if (TextUtils.isEmpty(password)) {
			return "密码不能为空";
		}else if(password.length() > 16 || password.length() < 4){
			return "密码应为4-16位";
		}
    	return null;
    }
    
    /**
     * 判断输入的密码和确定密码信息
     */
    public static String checkPassword(String password,String password2 ){
    	
    	if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
			return "密码或确认密码输入为空";
		}else if(!password.equals(password2)){
			return "两次密码输入不一致";
		}else if(password.length() > 16 || password.length() < 6){
			return "密码应为6-16位";
		}
    	return null;
    }

}
