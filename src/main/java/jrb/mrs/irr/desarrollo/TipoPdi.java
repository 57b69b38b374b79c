package jrb.mrs.irr.desarrollo;

/**
 * One entry of the list of point-of-interest types. DamelistaPdi builds it with the file name
 * ("00.png" .. "82.png"), an empty description that is not kept and the drawable id of its icon
 * (0 when the app has no drawable of that name, and AdaptadorTipoPdi then decodes the file named
 * by getNombre).
 */
public class TipoPdi {

	private String nombre;
	private int icono;

	public TipoPdi(String Nombre, String Descripcion, int Icono) {
		this.nombre = Nombre;
		this.icono = Icono;
	}

	public String getNombre() {
		return nombre;
	}

	public int getIcono() {
		return icono;
	}
}
