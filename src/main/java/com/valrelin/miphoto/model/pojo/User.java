package com.valrelin.miphoto.model.pojo;

/**
 * Pojo de un usuario del almacen del dispositivo. Id -1 marca un usuario aun no guardado.
 */
public class User {
	
	private int id;
	private String name;
	private String password;
	private String mail;
	private long time;
	
	public User(int id, String name, String password, String mail, long time) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.mail = mail;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getMail() {
		return mail;
	}

	public long getTime() {
		return time;
	}
	
}
