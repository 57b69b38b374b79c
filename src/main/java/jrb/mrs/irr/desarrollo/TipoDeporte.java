/*
 * Value holder for one sport profile: a name, an int icon, six other int settings, two float
 * settings and three Boolean flags. The constructor sets every field at once, each getter returns
 * its field unchanged, and each setter replaces one field with no checks.
 */
package jrb.mrs.irr.desarrollo;

public class TipoDeporte {

	private String name;
	private int icon;
	private int MetrosGPS;
	private int VelocidadGPS;
	private int MetrosAviso;
	private int TipoPrioridad;
	private int Velocidad;
	private int MetrosSalirRuta;
	/**
	 * The Boolean fields are boxed and hold null if the caller passes null; the getters return
	 * them as they are, so unboxing a null result throws.
	 */
	private Boolean cbpordefecto;
	private float Autopausa;
	private Boolean cbiniciaralabrir;
	private float Paradatecnica;
	private Boolean PdiParadaVisible;

	/**
	 * Velocidadaviso is stored in the field Velocidad, which getVelocidad returns.
	 */
	public TipoDeporte(String Nombre, int Icono, int MetrosGPS, int VelocidadGPS,
			int MetrosAviso, int TipoPrioridad, int Velocidadaviso,
			int MetrosSalirRuta, Boolean cbpordefecto,
			float Autopausa, Boolean cbiniciaralabrir, float Paradatecnica,  Boolean PdiParadaVisible) {
		this.name = Nombre;
		this.icon = Icono;
		this.MetrosGPS = MetrosGPS;
		this.VelocidadGPS = VelocidadGPS;
		this.MetrosAviso = MetrosAviso;
		this.TipoPrioridad = TipoPrioridad;
		this.Velocidad = Velocidadaviso;
		this.MetrosSalirRuta = MetrosSalirRuta;
		this.cbpordefecto=cbpordefecto;
		this.Autopausa=Autopausa;
		this.cbiniciaralabrir=cbiniciaralabrir;
		this.Paradatecnica=Paradatecnica;
		this.PdiParadaVisible=PdiParadaVisible;
	}

	/**
	 * Returns the field name, which the constructor fills from its Nombre argument.
	 */
	public String getNombre() {
		return name;
	}

	public void setNombre(String nombre) {
		this.name = nombre;
	}

	public int getIcono() {
		return icon;
	}

	public void setIcono(int icono) {
		this.icon = icono;
	}

	public int getMetrosGPS() {
		return MetrosGPS;
	}

	public void setMetrosGPS(int metrosGPS) {
		MetrosGPS = metrosGPS;
	}

	public int getVelocidadGPS() {
		return VelocidadGPS;
	}

	public void setVelocidadGPS(int velocidadGPS) {
		VelocidadGPS = velocidadGPS;
	}

	public int getMetrosAviso() {
		return MetrosAviso;
	}

	public void setMetrosAviso(int metrosAviso) {
		MetrosAviso = metrosAviso;
	}

	public int getTipoPrioridad() {
		return TipoPrioridad;
	}

	public void setTipoPrioridad(int tipoPrioridad) {
		TipoPrioridad = tipoPrioridad;
	}

	public int getVelocidad() {
		return Velocidad;
	}

	public void setVelocidad(int velocidad) {
		Velocidad = velocidad;
	}

	public int getMetrosSalirRuta() {
		return MetrosSalirRuta;
	}

	public void setMetrosSalirRuta(int metrosSalirRuta) {
		MetrosSalirRuta = metrosSalirRuta;
	}
	
	public Boolean getcbpordefecto() {
		return cbpordefecto;
	}

	public void setcbpordefecto(Boolean cbpordefecto) {
		this.cbpordefecto = cbpordefecto;
	}
	
	public Boolean getcbiniciaralabrir() {
		return cbiniciaralabrir;
	}

	public void setcbiniciaralabrir(Boolean cbiniciaralabrir) {
		this.cbiniciaralabrir = cbiniciaralabrir;
	}
	
	public float getAutopausa() {
		return Autopausa;
	}

	/**
	 * Takes an int and widens it to float, so a fractional value such as 1.5 can only be set
	 * through the constructor.
	 */
	public void setAutopausa(int autopausa) {
		Autopausa = autopausa;
	}
	
	public float getParadatecnica() {
		return Paradatecnica;
	}

	/**
	 * Same int-to-float widening as setAutopausa, so only whole values can be set here.
	 */
	public void setParadatecnica(int paradatecnica) {
		Paradatecnica = paradatecnica;
	}
	
	public Boolean getPdiParadaVisible() {
		return PdiParadaVisible;
	}

	public void setPdiParadaVisible(Boolean pdiparadavisible) {
		PdiParadaVisible = pdiparadavisible;
	}
}
