/*
 * Plain record linking a user, a message and an integer status, all starting at 0.
 */
package com.soldador.iwifi.entity;

import java.io.Serializable;

public class SystemMessageActionItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int id = 0;
	public int userid = 0;
	public int msgId = 0;
	public int status = 0;

}
