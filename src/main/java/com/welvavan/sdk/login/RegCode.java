/*
 * Holds the outcome of a registration attempt as a Code together with a message. Static factories
 * build each kind of result, and isSucc tells success apart. createCode turns a raw integer, such
 * as one returned by a server, into one of these results by matching it against the values of Code
 * constants.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

public class RegCode {
	private Code code;
	private String message;

	private RegCode(Code code) {
		this.code = code;
	}

	private RegCode(Code code, String message) {
		this.message = message;
		this.code = code;
	}

	public static RegCode createError(Code code, String message) {
		return new RegCode(code, message);
	}

	public static RegCode createServerError(String message) {
		return new RegCode(Code.ERR_SERVER, message);
	}

	public static RegCode createClientError(String message) {
		return new RegCode(Code.ERR_CLIENT, message);
	}

	public static RegCode createSuccCode() {
		return new RegCode(Code.OK, "注册成功");
	}

	/**
	 * Checks the integer against each listed constant's Value() in turn. For ERR_DEFINE,
	 * ERR_PATCH_ERROR and ERR_PATCH_NULL the caller's message is kept. For ERR_PARA, ERR_CLIENT
	 * and ERR_SERVER it is replaced by a fixed text, so a server message such as a detailed
	 * parameter complaint is dropped. Any other number becomes ERR_UNKNOWN.
	 */
	public static RegCode createCode(int code, String message) {
		if (code == Code.ERR_DEFINE.Value()) {
			return RegCode.createError(Code.ERR_DEFINE, message);
		} else if (code == Code.ERR_PARA.Value()) { // 参数不合法
			return RegCode.createError(Code.ERR_PARA, "参数不合法");
		} else if (code == Code.ERR_PATCH_ERROR.Value()) {
			return RegCode.createError(Code.ERR_PATCH_ERROR, message);
		} else if (code == Code.ERR_PATCH_NULL.Value()) { // 补丁不存在
			return RegCode.createError(Code.ERR_PATCH_NULL, message);
		} else if (code == Code.ERR_CLIENT.Value()) { // 客户端注册错误
			return RegCode.createError(Code.ERR_CLIENT, "客户端注册错误");
		} else if (code == Code.ERR_SERVER.Value()) { // 服务器错误
			return RegCode.createError(Code.ERR_SERVER, "注册服务器错误");
		} else { // 未知错误
			return RegCode.createError(Code.ERR_UNKNOWN, "注册未知错误");
		}
	}

	public Code getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A result counts as successful only when its code is Code.OK, which is the code
	 * createSuccCode sets.
	 */
	public boolean isSucc() {
		return code == Code.OK;
	}

}
