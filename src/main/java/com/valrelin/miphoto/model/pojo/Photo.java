/*
 * Holds one photo's data as plain fields with getters and setters and no checks, filled either
 * field by field after the empty constructor or all at once through the nine-argument one.
 */
package com.valrelin.miphoto.model.pojo;

/**
 * Pojo de una foto: sus rutas (original y filtrada), su posicion en el mapa, el comentario,
 * su estado (0 solo en el dispositivo, 1 subida a la nube) y el momento de creacion en milisegundos.
 */
public class Photo {
	
	private int id;
	private String owner;
	private String path;
	private String pathFilter;
	private double latitude;
	private double longitude;
	private String comment;
	private int status;
	/**
	 * Kept as a long because an int stops at 2,147,483,647, which is only about 24.8 days of
	 * milliseconds.
	 */
	private long time;
	
	/**
	 * Leaves id, status and time at 0, both coordinates at 0.0 and every String null until a
	 * setter runs.
	 */
	public Photo() {
	}
	
	public Photo(int id, String owner, String path, String pathFilter, double latitude,
			double longitude, String comment, int status, long time) {
		this.id = id;
		this.owner = owner;
		this.path = path;
		this.pathFilter = pathFilter;
		this.latitude = latitude;
		this.longitude = longitude;
		this.comment = comment;
		this.status = status;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathFilter() {
		return pathFilter;
	}

	public void setPathFilter(String pathFilter) {
		this.pathFilter = pathFilter;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Lists all nine fields in declaration order; a null String prints as null.
		return "Photo [id=" + id + ", owner=" + owner + ", path=" + path
				+ ", pathFilter=" + pathFilter + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", comment=" + comment
				+ ", status=" + status + ", time=" + time + "]";
	}
	
}
