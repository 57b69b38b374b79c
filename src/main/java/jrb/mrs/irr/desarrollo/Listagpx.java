/*
 * Lists the routes of one sport type that are stored in the local database, merged with the GPX
 * files found in that type's folder, and lets the user open, rename, delete, upload or pick one.
 * onCreate reads the intent extras, selects a sport in the spinner, and the spinner's selection
 * handler points path at the type subfolder and calls Connection_Cargar. Connection_Cargar refills
 * the shared datos list that Adaptador draws. Tapping a row stores its index in posicionactual and
 * opens an options screen. onActivityResult then acts on the request code: it deletes, renames,
 * re-sorts or reloads routes, or hands a chosen route back to the caller through setResult and
 * finish.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the four toolbar buttons, and onClick tells them
 * apart by view id.
 */
public class Listagpx extends Activity implements OnClickListener {
	TextView textView0;
	Button btfto, btbuscar, btgrafica;
	ImageView imtvcalle;
	Utilidades util = new Utilidades();

	String vDirectorioCarpeta;

	SharedPreferences prefs;
	ListView lvlista;
	Adaptador adaptador;

	String NombreArchivo = "";

	String vIDMax = "";
	String solonombre = "";
	/**
	 * Taken from the options screen result and forwarded whenever a route or file is handed back
	 * to the caller.
	 */
	Boolean invertir = false;

	//Routes database
	Db_route bd = new Db_route(this);
	Spinner spdeporte;

	ArrayList<InfoListaRutas> datos = new ArrayList<InfoListaRutas>();
	Button btsort;
	/**
	 * posicionactual is the row currently being acted on, and -1 means none; row taps are ignored
	 * while it is not -1, so each result path has to reset it. posicionactualtipo is the sport
	 * type number, which is the spinner position plus one, and it serves both as the folder name
	 * and as the TIPO column value.
	 */
	Integer posicionactual = -1, posicionactualtipo = 0;

	File path;
	/**
	 * Forwarded as INDICADORES to the options screen; CapturarBundle sets it to true when the
	 * extra is absent.
	 */
	Boolean verconfig = false;

	/**
	 * exploradorpropio forces the built-in FileChooser; propio records which chooser was actually
	 * launched, so the request 600 result is read from the matching extras.
	 */
	Boolean exploradorpropio = false;
	Boolean propio = false;
	/**
	 * Together these choose the ORDER BY column and direction; the defaults, 5 and false, sort by
	 * fecha descending.
	 */
	Boolean ASC = false;
	Integer tiposort = 5;

	//Nearby track
	double metros = 0;
	/**
	 * Nonzero latitud and longitud put the screen into nearby-route mode (see buscandorutacerca);
	 * metros is the search radius handed to the distance filter.
	 */
	double latitud = 0;
	double longitud = 0;
	/**
	 * Makes the "route nearby" hint checked only on the first load.
	 */
	Boolean primeravez = true;

	/**
	 * Path of the long-pressed row; the rename result (request 80) derives the old file name from
	 * it.
	 */
	String vpnombreficheroselec = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.listagpx);

		// Captura de buttons
		//
		btbuscar = (Button) findViewById(R.id.btbuscar);
		btfto = (Button) findViewById(R.id.btfto);
		btsort = (Button) findViewById(R.id.btsort);
		lvlista = (ListView) findViewById(R.id.lvlista);
		imtvcalle = (ImageView) findViewById(R.id.imtvcalle);
		textView0 = (TextView) findViewById(R.id.textView0);
		btgrafica = (Button) findViewById(R.id.btgrafica);

		// Returning false leaves the long press unconsumed.
		btbuscar.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// Without a connection the upload button gets a different background; its click then does
		// nothing outside nearby mode.
		if (util.ExisteConexionInternet(Listagpx.this) == false)
			btfto.setBackgroundResource(R.drawable.ftpd);

		// Spinner del deporte
		spdeporte = (Spinner) findViewById(R.id.spdeporte);

		spdeporte.setAdapter(new AdaptadorTipoDeporte(this, util
				.Damelistadeporte(this)));
		spdeporte.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: spinner position 0 gives type 1 and folder vDirectorioCarpeta/1. The
				// reload below needs both bd and adaptador, which are only set up later in
				// onCreate, so it relies on the selection being delivered after onCreate finishes.
				posicionactualtipo = position + 1;
				path = new File(vDirectorioCarpeta + "/" + posicionactualtipo);
				Connection_Cargar();
				adaptador.notifyDataSetChanged();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	
		btgrafica.setOnClickListener(this);
		btsort.setOnClickListener(this);
		btfto.setOnClickListener(this);
		btbuscar.setOnClickListener(this);

		prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
		// The default "T" means the built-in file chooser is used unless the preference is set to
		// something else.
		String texto = prefs.getString("EXPLORADOR", "T");
		if (texto.compareTo("T") == 0)
			exploradorpropio = true;

		// Must run before path is built, because it sets vDirectorioCarpeta.
		CapturarBundle();

		path = new File(vDirectorioCarpeta);

		// Only the root folder is created here; a missing type subfolder just makes
		// Connection_Cargar return an empty list.
		if (path.exists() == false)	path.mkdirs();
		Bundle extras = getIntent().getExtras();

		// -1, the value when the extra is absent, lets the user choose the sport freely; any other
		// value fixes it.
		int tipoopciones = extras.getInt("tipoopcionesGps", -1);

		metros = extras.getDouble("METROS", 0);
		latitud = extras.getDouble("LATITUD", 0);
		longitud = extras.getDouble("LONGITUD", 0);
		if (tipoopciones == -1) {
			Boolean bENCONTRADO = false;
			prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
			// Checks preferences cbpordefecto1 to cbpordefecto19 and takes the first one set to
			// true; for example, cbpordefecto3 selects position 2, which is type 3. If none is
			// set, position 1 (type 2) is used.
			for (int fila = 1; fila < 20 && bENCONTRADO == false; fila++) {

				String pordefecto = "cbpordefecto"
						+ String.valueOf(fila);

				if (prefs.getBoolean(pordefecto, false) == true) {
					spdeporte.setSelection(fila - 1);
					bENCONTRADO = true;
						break;
				}
			}
			if (bENCONTRADO == false)
				spdeporte.setSelection(1);
		} else {
			// A positive type n selects position n-1, so the spinner shows type n; 0 selects
			// position 0. In both cases the spinner is then locked.
			if (tipoopciones>0)
				spdeporte.setSelection(tipoopciones -1);
			else
				spdeporte.setSelection(tipoopciones);
			spdeporte.setEnabled(false);
		}
		
		// Nearby mode unlocks the spinner even when a type was forced. btfto now opens the map
		// view and btbuscar edits the radius, as onClick shows.
		if (buscandorutacerca() == true) {	//Nearby track search
			spdeporte.setEnabled(true);
			textView0.setText(getString(R.string.rutascercanas));
			btfto.setBackgroundResource(R.drawable.cerca);
			btbuscar.setBackgroundResource(R.drawable.confi2);
		}
		
		adaptador = new Adaptador(this);
		lvlista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Main menu
				if (posicionactual == -1) {
					// Only a tap made while no other row action is pending opens the options
					// screen.
					posicionactual = position;
					opciones(posicionactual);
				}
			}

		});

		lvlista.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The path is recorded in every mode, but renaming is offered only outside nearby
				// mode. Setting posicionactual to 0 here blocks the tap listener until the dialog
				// or its result resets it.
				vpnombreficheroselec = datos.get(position).getruta().toString();
				
				if (buscandorutacerca() == false) {
					posicionactual = 0;
					PreguntarRenombrar();
				}				
				
				return false;
			}

		});

		lvlista.setAdapter(adaptador);
		registerForContextMenu(lvlista);

		// Db
		try {
			// If opening fails, the error is recorded through crearincidencia with a timestamp and
			// the screen carries on.
			bd.abrir();
		} catch (Exception e1) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
					"abrir", e1.toString());
			e1.printStackTrace();
		}
		
		}

	/**
	 * The argument is not read; the values come from datos at posicionactual, which every caller
	 * sets first. All fields are sent as strings, and the choice comes back as request 100.
	 */
	private void opciones(Integer itemactual) {
		Intent mIntent = new Intent(Listagpx.this, Opcindicadores.class);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("INDICADORES", verconfig);

		mBundle.putString("RUTA", datos.get(posicionactual).getruta()
				.toString());
		mBundle.putString("TITULO", datos.get(posicionactual).getnombre()
				.toString());
		mBundle.putString("FECHA", datos.get(posicionactual).getfecha()
				.toString());
		mBundle.putString("KM", datos.get(posicionactual).getkm().toString());
		mBundle.putString("TIEMPO", datos.get(posicionactual).gettiempo()
				.toString());
		mBundle.putString("TIEMPO2", datos.get(posicionactual).gettiemporuta()
				.toString());
		mBundle.putString("DP", datos.get(posicionactual).getdp()
				.toString());
		mBundle.putString("DN", datos.get(posicionactual).getdn()
				.toString());
		
		mIntent.putExtras(mBundle);
		startActivityForResult(mIntent, 100);
	}

	private void CapturarBundle() {
		// The launching intent has to carry extras, since getExtras is dereferenced directly.
		Bundle extras = getIntent().getExtras();
		vDirectorioCarpeta = extras.getString("DIRECTORIOCARPETA");
		verconfig = extras.getBoolean("INDICADORES", true);
	}

	/**
	 * Rebuilds datos in two passes: first from the database rows of the current type, in the
	 * chosen order, then from the folder files that no row covers, which are registered on the
	 * spot. resultados collects the paths already listed, for the second pass.
	 */
	private void Connection_Cargar() {
		ArrayList<Object> resultados = new ArrayList<Object>();
		resultados.clear();
		datos.clear();

		try {
			boolean found = false;
			String path1 = path.getAbsolutePath();

			File file = new File(path1);
			// If the type folder does not exist, no query is run and datos stays empty.
			if (file.exists() == true) {

				File[] files = file.listFiles();
				


				// Order by
				//
				String stripruta = " order by REALIZADAS.km";
				if (tiposort == 1)
					stripruta = " order by REALIZADAS.tiempoo";
				else if (tiposort == 2)
					stripruta = " order by REALIZADAS.dp";
				else if (tiposort == 3)
					stripruta = " order by REALIZADAS.dn";
				else if (tiposort == 4)
					stripruta = " order by REALIZADAS.nombre";
				else if (tiposort == 5)
					stripruta = " order by REALIZADAS.fecha";
				if (ASC == true)
					stripruta += " asc";
				else
					stripruta += " desc";
					
				Cursor c;
				
				// In nearby mode the routes are joined to their detail rows and filtered by
				// util.damefiltrocerca. distinct keeps a route with several matching detail rows
				// from appearing more than once, and "and" is added only when the filter is not
				// empty.
				if (buscandorutacerca() == true) {
					String sql;
					String filtro = util.damefiltrocerca(metros, latitud, longitud);
				 	if (filtro.compareTo("")!=0)
				 		filtro = " and " + filtro;
					sql = "Select distinct REALIZADAS.id,REALIZADAS.* from REALIZADAS inner join DETREALIZADAS on DETREALIZADAS.ID_DETREALIZADAS = REALIZADAS.id where REALIZADAS.TIPO = "
						+ posicionactualtipo + filtro + stripruta; 
					c = bd.Select(sql);
				} else
					c = bd
							.Select("Select REALIZADAS.id,REALIZADAS.* from REALIZADAS where TIPO = "
									+ posicionactualtipo	+ stripruta);
				
				c.moveToFirst();

				c.moveToFirst();
				while (c.isAfterLast() == false) {
					
					// The column indexes count over the select list "REALIZADAS.id, REALIZADAS.*",
					// so they shift if that list or the table's column order changes.
					String ruta1 = String.valueOf(c.getString(3));
					String nombre1 = String.valueOf(c.getString(4));
					String km1 = String.valueOf(c.getDouble(5));
					String dp1 = String.valueOf(c.getInt(6));
					String dn1 = String.valueOf(c.getInt(7));
					String tiempo1 = c.getString(8);
					String circular1 = String.valueOf(c.getInt(9));
					String fecha1 = c.getString(10);
					
					// yyyy-MM-dd is shown as dd/MM/yyyy
					if (fecha1.compareTo("") != -1)
						if (fecha1.indexOf("-") != -1) {
							String year1 = fecha1.substring(0,fecha1.indexOf("-"));							
							fecha1 = fecha1.substring(fecha1.indexOf("-")+1,fecha1.length());	
							String mes1 = fecha1.substring(0,fecha1.indexOf("-"));
							fecha1 = fecha1.substring(fecha1.indexOf("-")+1,fecha1.length());	
							fecha1 = fecha1 + "/" + mes1 + "/" + year1;
						}
					// The km value is shown with a " Km" suffix.
					datos.add(new InfoListaRutas(ruta1, nombre1, km1 + " Km",
							dp1, dn1, tiempo1, circular1, fecha1, ""));

					
					resultados.add(ruta1);//Collects the paths already in the database
					
					c.moveToNext();
				}
				// Only on the first load, and only if no rows matched, it checks for a route
				// within 100 of the coordinates and shows a hint. The coordinate checks come after
				// the hayrutacercana call, so that call runs even outside nearby mode.
				if (primeravez == true) {
					primeravez = false;
					if (datos.size() == 0) {
						if (util.hayrutacercana(bd, 100.0, latitud, longitud) == true && latitud != 0 && longitud != 0) {
							Toast.makeText(this, getString(R.string.rutacerca), Toast.LENGTH_SHORT).show();
						}
							
					}
						
				}
				
				// Names containing "indice.txt" or ".inf" are side files and are never listed as
				// routes.
				for (int i = 0; i < files.length; i++) {	//Registers the files of the folder that are not in the database
					if (files[i].getName().indexOf("indice.txt") == -1)
					 if (files[i].getName().indexOf(".inf") == -1) {
						found = false;
						
						// A file counts as new when its absolute path is not among the rows just
						// listed.
						if (resultados.indexOf(files[i].getAbsoluteFile().toString()) == -1)
							found = true;
						
						if (found == true) {
							//The GPX file is in the folder but it is not in the database
							String sql = bd.GetSql(14)
									+ " TIPO = " + posicionactualtipo
									+ " and NOMBRE = '"
									+ files[i].getName().replace("'", "''") + "'";
							c = bd.Select(sql);
							c.moveToFirst();
							if (c.isAfterLast()) {
								// An unregistered file is stored with zero distance, climb and
								// descent, a zero time and a single zero detail row, and is shown
								// with "-" in place of its statistics.
								String batido = "00:00:00";
								long idregistrado = bd
										.crearEntrada_REALIZADAS(
												posicionactualtipo,
												files[i]
														.getAbsoluteFile()
														.toString(),
												files[i].getName(), 0.0,
												0.0, 0.0, batido, 0,
												"2013-01-01", "", "", "", "");
								bd.crearEntrada_detrealizadassimple(idregistrado, 0.0, 0.0);								
								
								datos.add(new InfoListaRutas(
										files[i].getAbsoluteFile().toString(),
										files[i].getName(), "-", "-", "-", "-", "1", "", ""));
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure is only logged, so datos keeps whatever rows were added before the
			// exception.
			e.printStackTrace();
		}

	}

	/**
	 * Draws the same datos list the activity fills, so clearing and refilling datos and then
	 * calling notifyDataSetChanged refreshes the rows.
	 */
	class Adaptador extends ArrayAdapter {
		Activity context;

		Adaptador(Activity context) {
			super(context, R.layout.listitem_listaficheros2, datos);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();

			// A fresh row is inflated on every call; convertView is not reused.
			View item = inflater.inflate(R.layout.listitem_listaficheros2,
					null);

			TextView tvtitulo = (TextView) item.findViewById(R.id.tvtitulo);
			TextView tvtiempo = (TextView) item.findViewById(R.id.tvtiempo);
			TextView tvdp = (TextView) item.findViewById(R.id.tvdp);
			TextView tvdn = (TextView) item.findViewById(R.id.tvdn);
			TextView tvkm = (TextView) item.findViewById(R.id.tvkm);
			TextView tvfecha = (TextView) item.findViewById(R.id.tvfecha);
			
			ImageView imvcir = (ImageView) item.findViewById(R.id.imvcir);

			ImageView imvtiempo = (ImageView) item.findViewById(R.id.imvtiempo);
			ImageView imvdp = (ImageView) item.findViewById(R.id.imvdp);
			ImageView imvdn = (ImageView) item.findViewById(R.id.imvdn);
			imvtiempo.setBackgroundResource(R.drawable.t); 
			imvdp.setBackgroundResource(R.drawable.dp); 
			imvdn.setBackgroundResource(R.drawable.dn); 

			tvtitulo.setTextColor(Color.rgb(0, 0, 0));
			tvtiempo.setTextColor(Color.rgb(0, 0, 0));
			tvdp.setTextColor(Color.rgb(0, 0, 0));
			tvdn.setTextColor(Color.rgb(0, 0, 0));
			tvkm.setTextColor(Color.rgb(0, 0, 0));
			tvfecha.setTextColor(Color.rgb(0, 0, 0));
			// The sorted column is drawn in dark green, and for time, climb and descent its icon
			// also changes to the highlighted version; tiposort 0 highlights km.
			if (tiposort == 0)
				tvkm.setTextColor(Color.rgb(0, 98, 0));
			else if (tiposort == 1) {
				tvtiempo.setTextColor(Color.rgb(0, 98, 0));
				imvtiempo.setBackgroundResource(R.drawable.tv); 
			} else if (tiposort == 2) {
				tvdp.setTextColor(Color.rgb(0, 98, 0));
				imvdp.setBackgroundResource(R.drawable.dpv); 
			} else if (tiposort == 3) {
				tvdn.setTextColor(Color.rgb(0, 98, 0));
				imvdn.setBackgroundResource(R.drawable.dnv); 
			} else if (tiposort == 4)
				tvtitulo.setTextColor(Color.rgb(0, 98, 0));
			else if (tiposort == 5)
				tvfecha.setTextColor(Color.rgb(0, 98, 0));

			// Invisible, so the image keeps its space in the row.
			imvcir.setVisibility(View.INVISIBLE);
			tvfecha.setText(datos.get(position).getfecha());
			tvkm.setText(datos.get(position).getkm());
			
			tvdn.setText(datos.get(position).getdn());
			tvdp.setText(datos.get(position).getdp());
			tvtiempo.setText(datos.get(position).gettiempo());
			tvtitulo.setText(datos.get(position).getnombre());

			return (item);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of the map view: searches datos for the row whose path equals FICHERO and, if one
		// is found, opens the options screen for it.
		if (requestCode == 666) {
			if (resultCode == RESULT_OK) {

				Bundle extras = data.getExtras();
				if (extras != null) {
					String fichero = extras.getString("FICHERO");
					int iren = 0;
					String rutafichero = "";
					Boolean sw = false;
					while (iren < datos.size() && sw == false) {
						rutafichero = datos.get(iren).getruta()
								.toString();
						
						if (rutafichero.compareTo(fichero) == 0) {
							sw = true;
							posicionactual = iren;
						} else
							iren++;
					}
				     
					if (sw == true)
						opciones(posicionactual);
				}
			}
		} else if (requestCode == 80) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Integer rpta = extras.getInt("ACCION", 0);
					
					// ACCION 0 with a non-empty name confirms the rename. The folders are built
					// from DameDirectorioPrincipal and posicionactualtipo, not from
					// vDirectorioCarpeta.
					if (rpta == 0) {
						String antes = util.damesolonombre(Utilidades.getNombreSinExt(vpnombreficheroselec) );
						String despues = extras.getString("nombre"); 
							
						if (despues.compareTo("") != 0) {	
							String vcarpetarecorrido =	Utilidades.DameDirectorioPrincipal(this) + "/GPX/" + posicionactualtipo + "/";
							String vcarpetapdi = Utilidades.DameDirectorioPrincipal(this) + "/PDI/" + posicionactualtipo + "/";
							// Example: renaming Ruta to Cumbre in type 3 turns GPX/3/Ruta.gpx into
							// GPX/3/Cumbre.gpx, PDI/3/Ruta/Ruta.pdi into PDI/3/Ruta/Cumbre.pdi,
							// the folder PDI/3/Ruta into PDI/3/Cumbre, and GPX/3/Ruta.inf into
							// GPX/3/Cumbre.inf.
							File ficheroantes = new File(vcarpetarecorrido + antes + ".gpx");
							File ficherodespues = new File(vcarpetarecorrido + despues + ".gpx");
							File ficheropdiantes = new File(vcarpetapdi + antes + "/" + antes + ".pdi");
							File ficheropdidespues = new File(vcarpetapdi + antes + "/" + despues + ".pdi");
							File ficherodiropdiantes = new File(vcarpetapdi + antes + "/");
							File ficherodiropdidespues = new File(vcarpetapdi + despues + "/");
							File ficheroinfantes = new File(vcarpetarecorrido + antes + ".inf");
							File ficheroinfdespues = new File(vcarpetarecorrido + despues + ".inf");

							
							// A name already taken is rejected: renameTo would replace that route's file.
							boolean subrpta = !ficherodespues.exists() && ficheroantes.renameTo(ficherodespues);
							
							if (subrpta == true) {
								// The .pdi file is renamed before its folder because its path
								// still uses the old folder name. Each later rename runs only if
								// the one before it succeeded.
								if (ficheropdiantes.renameTo(ficheropdidespues))
									if (ficherodiropdiantes.renameTo(ficherodiropdidespues))
										ficheroinfantes.renameTo(ficheroinfdespues);

								// The database row is found by its type and old name with ".gpx",
								// and gets the new path and name.
								bd.Update_REALIZADASCambionombre(vcarpetarecorrido + despues + ".gpx",despues + ".gpx",
									"tipo = " + posicionactualtipo	+ " and nombre = '" + antes.replace("'", "''") + ".gpx'");
								Toast.makeText(this,getString(R.string.enviando1), Toast.LENGTH_LONG).show();
								datos.clear();
								Connection_Cargar();
								adaptador.notifyDataSetChanged();
								posicionactual = -1;
							}
						}
					}
				}
			}
			// Reset whatever the result was, so row taps work again.
			posicionactual = -1;
		} else if (requestCode == 90) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					try {

						// A radius entry that is not a number makes Double.valueOf throw, and the
						// error is shown as a toast.
						Integer rpta = extras.getInt("ACCION");
						if (rpta == 0) {
							metros = Double.valueOf(extras
									.getString("nombre"));
							Connection_Cargar();
							adaptador.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (requestCode == 400) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The sort screen returns the direction and the column; the list is then
					// reloaded in the new order.
					ASC = extras.getBoolean("ORDERBY");
					tiposort = extras.getInt("TIPOSORT");
					datos.clear();
					Connection_Cargar();
					adaptador.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 300) {
			// The list is reloaded after the FTP list closes, whatever its result code.
			datos.clear();
			Connection_Cargar();
			adaptador.notifyDataSetChanged();
		}
		
		else if (100 == requestCode) {

			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					Integer rpta = extras.getInt("ACCION");
					invertir = extras.getBoolean("INVERTIR");

					// 1 asks before deleting the route, 2 opens the points-of-interest editor, 3
					// hands the route back to the caller, and 4 opens the upload screen.
					switch (rpta) {
					case 1:
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(Listagpx.this);
						alertDialog.setTitle(getString(R.string.titulosalir));
					    alertDialog.setMessage(getString(R.string.eliminar));
					    
						alertDialog.setCancelable(false);
						// Only the confirm button deletes, through aceptar; cancel just frees the
						// row selection.
						alertDialog.setPositiveButton(getString(R.string.confirmar),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										aceptar();
									}

								});
						
						alertDialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									posicionactual =-1;
								}
							});
						
						alertDialog.show();
						break;
					case 2:
						anadirpdi(datos.get(posicionactual).getruta().toString());
						posicionactual = -1;

						break;
					case 3:
						// Sends the route path, the type and invertir back to the launching
						// activity and closes this screen.
						Bundle mBundle = new Bundle();
						mBundle.putString("NOMBRE", datos.get(posicionactual)
								.getruta().toString());
						
						mBundle.putInt("posicionactualtipo",posicionactualtipo);
						mBundle.putBoolean("INVERTIR", invertir);
												
						Intent mIntent = new Intent();
						mIntent.putExtras(mBundle);
						setResult(RESULT_OK, mIntent);
						posicionactual = -1;
						finish(); 
						break;
					case 4:
						Bundle mBundle2 = new Bundle();
						mBundle2.putBoolean("subirftp", true);
						mBundle2.putBoolean("PORDEFECTO", false);
						mBundle2.putInt("posicionactualtipo",posicionactualtipo);
						mBundle2.putString("NOMBRE", datos.get(posicionactual).getnombre().toString());
						mBundle2.putString("RUTA", datos.get(posicionactual).getruta().toString());

						mBundle2.putString("tipofichero", String.valueOf(posicionactualtipo));
						// The FTP location preferences are kept per type; for type 3, for example,
						// the key is PAISFTP3.
						mBundle2.putString("PAISFTP", prefs.getString("PAISFTP" + posicionactualtipo, ""));
						mBundle2.putString("PROVINCIAFTP", prefs.getString("PROVINCIAFTP" + posicionactualtipo, ""));
						mBundle2.putString("POBLACIONFTP", prefs.getString("POBLACIONFTP" + posicionactualtipo, ""));
						
						Intent mIntent2 = new Intent(Listagpx.this,
								Listaftp.class);
						mIntent2.putExtras(mBundle2);
						startActivity(mIntent2);
						posicionactual = -1;
						
						break;
					}

				}

			} else
				posicionactual = -1;

		} else if (requestCode == 600) {

			if (resultCode == RESULT_OK) {
				String nombre = "";

				// The built-in chooser returns the folder and the file name as separate extras; an
				// external picker returns a Uri.
				if (propio == true) {
					nombre = data.getStringExtra("GetPath") + "/"
							+ data.getStringExtra("GetFileName");
				} else {
					Uri uri = data.getData();
					nombre = uri.getPath();
					// A content:// address is no file path: its content is copied, under its shown
					// name, to the cache folder and that file is handed on.
					if ("content".equals(uri.getScheme())) {
						try {
							String visible = uri.getLastPathSegment();
							Cursor c = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
							if (c != null) {
								if (c.moveToFirst() && c.getString(0) != null)
									visible = c.getString(0);
								c.close();
							}
							// The content resolver's display name is preferred over the last path
							// segment, and getName drops any folder part of it. The copy loop
							// stops when read returns 0 or -1. On failure a toast is shown and an
							// empty name is passed on.
							File copia = new File(getCacheDir(), new File(visible).getName());
							InputStream entrada = getContentResolver().openInputStream(uri);
							OutputStream salida = new FileOutputStream(copia);
							byte[] buffer = new byte[8192];
							int leidos;
							while ((leidos = entrada.read(buffer)) > 0)
								salida.write(buffer, 0, leidos);
							salida.close();
							entrada.close();
							nombre = copia.getAbsolutePath();
						} catch (Exception e) {
							Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
							nombre = "";
						}
					}
				}

				// The result is sent even when nombre is empty.
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("INVERTIR", invertir);
				mBundle.putString("NOMBRE", nombre);
				mBundle.putInt("posicionactualtipo",posicionactualtipo);
				


				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}

	/**
	 * Deletes the route at posicionactual: its .inf side file, its database row (found by type and
	 * shown name) and its GPX file, then reloads the list. Example: for .../GPX/3/Ruta.gpx, nombre
	 * is "Ruta" and ruta is ".../GPX/3/".
	 */
	public void aceptar() {
		File ficherot = new File(datos.get(posicionactual).getruta()
				.toString());
		String nombre = util.quitarext(ficherot.getName());
		String ruta1 = datos.get(posicionactual).getruta()
				.toString();
		String ruta = ruta1.substring(0, ruta1.indexOf("/" + nombre))
				+ "/";

		Boolean ExisteFichero = Utilidades.ExisteFichero(ruta + nombre
				+ ".inf");
		if (ExisteFichero == true) {
			File ficheroinf = new File(ruta + nombre + ".inf");
			ficheroinf.delete();
		}

		bd.borrarRegistro("REALIZADAS",
				"tipo = "
						+ posicionactualtipo
						+ " and nombre = '"
						+ datos.get(posicionactual).getnombre()
								.toString().replace("'", "''") + "'");
		ficherot.delete();
		datos.clear();
		Connection_Cargar();
		adaptador.notifyDataSetChanged();
		posicionactual = -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbconfi:
			anadirpdi("");
			break;
		case R.id.btbuscar:
			// In nearby mode this button opens the name-entry screen in METROS mode so the user
			// can enter a new radius, which comes back as request 90; otherwise it opens a file
			// picker.
			if (buscandorutacerca() == true) {
				// Nearby Track search
				Intent mIntent = new Intent(this, GuardarNombre.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("nombre", "");
				mBundle.putBoolean("METROS", true);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 90);
			} else
				buscar();
			break;
		case R.id.btsort:
			Intent mIntentSort = new Intent(this, Listasort.class);
			startActivityForResult(mIntentSort, 400);
			break;
		case R.id.btfto:
			// In nearby mode btfto opens the map view. Otherwise it opens the FTP list only when
			// there is a connection and Utilidades.terminadacargaftp is true, shows a wait message
			// when that flag is not set, and does nothing offline.
			if (buscandorutacerca() == true)
				llamargrafico();
			else if (util.ExisteConexionInternet(Listagpx.this)) {
				
				if (Utilidades.terminadacargaftp == true) {
					Intent mIntent = new Intent(this, Listaftp.class);
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("subirftp", false);
					mBundle.putBoolean("PORDEFECTO", false);
					
					mBundle.putString("PAISFTP", prefs.getString("PAISFTP" + posicionactualtipo, ""));
					mBundle.putString("PROVINCIAFTP", prefs.getString("PROVINCIAFTP" + posicionactualtipo, ""));
					mBundle.putString("POBLACIONFTP", prefs.getString("POBLACIONFTP" + posicionactualtipo, ""));
					
					mBundle.putString("tipofichero",
							String.valueOf(posicionactualtipo));
					mBundle.putString("NOMBRE", "");
					mBundle.putString("RUTA", "");
					mIntent.putExtras(mBundle);

					startActivityForResult(mIntent, 300);
				} else
					Toast.makeText(this, getString(R.string.esperardatos1), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btgrafica:
			llamargrafico();
			break;
		}
	}

	/**
	 * An empty nombre opens the editor without a route; the points-of-interest root folder is
	 * always passed as RUTA.
	 */
	private void anadirpdi(String nombre) {
		Intent mIntent = new Intent(Listagpx.this, AnadirIndicadores.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("fichero", nombre);
		mBundle.putInt("posicionactualtipo",
				posicionactualtipo);
		String ndir = Utilidades
				.DameDirectorioPrincipal(Listagpx.this)
				+ "/PDI/";
		mBundle.putString("RUTA", ndir);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	private boolean buscandorutacerca() {
		// A coordinate of exactly 0 counts as not set, so nearby mode needs both to be nonzero.
		if (longitud != 0 && latitud != 0)
			return true;
		else
			return false;
	}

	private void llamargrafico() {
		Intent mIntent;
		String cadenap = "";

		// Each route adds five fields, each ending in "|": path, km, climb, descent and time. Two
		// routes give ten fields, for example "p1|10.0 Km|300|250|01:00:00|p2|…|".
		for (int jj = 0; jj < datos.size(); jj++) {
			{
				cadenap += datos.get(jj).getruta()
						+ "|"
						+ datos.get(jj).getkm()
						+ "|"
						+ datos.get(jj).getdp()
						+ "|"
						+ datos.get(jj).getdn()
						+ "|"
						+ datos.get(jj).gettiempo() + "|";
			}
		}

		mIntent = new Intent(Listagpx.this, Rutascercavisual.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("posicionactualtipo",
				posicionactualtipo);
		mBundle.putString("fichero", cadenap);
		String ndir = Utilidades.DameDirectorioPrincipal(Listagpx.this)
				+ "/PDI/";
		mBundle.putString("RUTA", ndir);
		mBundle.putBoolean("PUNTOS", false);
		mIntent.putExtras(mBundle);
		// The result arrives as request 666 and names the file chosen on the map.
		startActivityForResult(mIntent, 666);
	}

	// PreguntarRenombrar entry
	//
	public void PreguntarRenombrar() {
		// Confirming opens the name-entry screen in simple-name mode, whose result arrives as
		// request 80; cancelling frees the row selection.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Listagpx.this);
		alertDialog.setTitle(getString(R.string.titulosalir));
		alertDialog.setMessage(getString(R.string.renombrar));

		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(getString(R.string.confirmar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//GuardarNombre
						Intent mIntent = new Intent(Listagpx.this,GuardarNombre.class);
						Bundle mBundle = new Bundle();
						
						mBundle.putString("nombre", "");
						mBundle.putBoolean("NOMBRESIMLE", true);
						
						mIntent.putExtras(mBundle);
						startActivityForResult(mIntent, 80);
					}
				});

		alertDialog.setNegativeButton(getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						posicionactual = -1;
					}
				});

		alertDialog.show();
	}
	
	private void buscar() {
		try {
			PackageManager packageManager = getApplication()
					.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("file/*");
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.GET_ACTIVITIES);

			Intent i;
			if (list.size() > 0 && exploradorpropio == false) {
				propio = false;
				startActivityForResult(intent, 600);
			} else {
				propio = true;
				i = new Intent(Listagpx.this, FileChooser.class);
				startActivityForResult(i, 600);
			}
		} catch (Exception e) {
		}
	}

	private void esperar() {
		try {
			// Shows the wait message; any failure while showing it is ignored.
			Toast.makeText(this, getString(R.string.esperardatos), Toast.LENGTH_LONG).show();
		} catch (Exception e) {

		}
	}

}
