/*
 * Plain serializable holder for one notice: its type, id, text content, and a jump action with its
 * URL.
 */
package jy.sdk.gamesdk.entity;

import java.io.Serializable;

public class Notice implements Serializable {

	private static final long serialVersionUID = 1000L;

	public int type;
	public int id;
	public String content;
	public int jumpAction;
	public String jumpUrl;

}
