package jrb.mrs.irr.desarrollo;

/**
 * One point of a route, waypoint or header entry, with every value kept as text as it was read
 * (GPX, TCX, KML) or built by the caller. The readers fill the ninth and tenth texts with the
 * distance ("0.0" when unknown) and the point's link, and the last value with 0.
 */
public class Coordenada {

	private String lat;
	private String lon;
	private String ele;
	private String time;
	private String name;
	private String cmt;
	private String desc;
	private String vel;
	private String dis;
	private String www;
	/**
	 * Mark of the point in the editor. 0 is no mark; MarcarCortar sets 1 on the two ends of a cut
	 * and limpiarCortar puts 0 back. getCortar gives it as text for the GPX writer.
	 */
	private int TipoIcono;

	/**
	 * Order: latitude, longitude, elevation, time, name, comment, description, speed, distance,
	 * link (www) and the editor mark (TipoIcono, 0 for none).
	 */
	public Coordenada(String lat, String lon, String ele, String time, String name, String cmt,
			String desc, String vel, String dis, String www, int TipoIcono) {
		this.lat = lat;
		this.lon = lon;
		this.ele = ele;
		this.time = time;
		this.name = name;
		this.cmt = cmt;
		this.desc = desc;
		this.vel = vel;
		this.dis = dis;
		this.www = www;
		this.TipoIcono = TipoIcono;
	}

	public String getlat() {
		return lat;
	}

	public void setlat(String lat) {
		this.lat = lat;
	}

	public String getlon() {
		return lon;
	}

	public void setlon(String lon) {
		this.lon = lon;
	}

	public String getele() {
		return ele;
	}

	public void setele(String ele) {
		this.ele = ele;
	}

	public String gettime() {
		return time;
	}

	public String getname() {
		return name;
	}

	public String getCmt() {
		return cmt;
	}

	public String getdesc() {
		return desc;
	}

	public String getvel() {
		return vel;
	}

	public String getdis() {
		return dis;
	}

	public String getwww() {
		return www;
	}

	/**
	 * Marks the point for the editor; 1 marks an end of the cut, 0 clears it.
	 */
	public void setTipoIcono(int tipoIcono) {
		TipoIcono = tipoIcono;
	}

	/**
	 * The mark as text: "1" for an end of the cut, "0" for an unmarked point.
	 */
	public String getCortar() {
		return String.valueOf(TipoIcono);
	}
}
