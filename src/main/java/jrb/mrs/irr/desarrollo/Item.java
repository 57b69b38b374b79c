package jrb.mrs.irr.desarrollo;

/**
 * One row of FileChooser: the name shown, a second line (item count or size), the modification
 * date, the full path, and the name of the drawable for its icon (without extension, resolved by
 * FileArrayAdapter). Items sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {

	private String name;
	private String data;
	private String date;
	private String path;
	private String image;

	public Item(String Nombre, String Datos, String Fecha, String Ruta, String Imagen) {
		this.name = Nombre;
		this.data = Datos;
		this.date = Fecha;
		this.path = Ruta;
		this.image = Imagen;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	@Override
	public int compareTo(Item o) {
		return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
	}
}
