package jrb.mrs.irr.desarrollo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity2 extends FragmentActivity
		implements MediaPlayer.OnCompletionListener, View.OnClickListener,
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	public ServicioLocalizacion mi_servicio;
	Db_route bd;
	Utilidades util;
	// Almacenara el texto a mostrar
	String infoRuta;
	String error;
	// variables para cargar el fichero
	private ArrayList<Coordenada> mListaRecorrrido;
	private ArrayList<Coordenada> mListaRecorrridoPdi;
	private ArrayList<Coordenada> mListaCoordenada;

	// Muestra el nombre del fichero
	String NomFichero;
	String NomFichero_ant;
	ImageView imvsonido;
	ImageView imvguardar;
	TextView titulo1;
	Integer tipoopcionesGps;
	// preferencias de la aplicación
	SharedPreferences prefs;
	// Muestra si se ha cargado una ruta o no
	Boolean ExisteFicheroCargado;
	Boolean VerRuta;
	Boolean compartirruta;
	int IniparentHeight;
	Boolean ExisteRutaaMedias;
	// Indica si se ha de volver a mostrar la gráfica al iniciar la APP
	Boolean VerCargarGraficaInicio;
	Boolean CargarGraficaInicio;
	// Aviso mientras carga el fichero
	ProgressDialog esperar0;
	Integer EstadoGrabarRuta;
	String NombreficheroGrabarRuta;
	String KM_infoRuta;
	String TU_infoRuta;
	String TP_infoRuta;
	ArrayList<String> listaparadas;
	// Variables de variables generales por fichero cargado
	double ValorGeneral_totalAltdp;
	double ValorGeneral_totalAltdn;
	// cargar el nombre del fichero seleccionado
	String nombrefitselec;
	// Para tener la pantalla siempre encendida
	PowerManager.WakeLock wl;

	
	/*########################################################################
	 * Clase para guardar las rutas
	 *#########################################################################
	 */
	private class Connection_guardarruta extends
			AsyncTask<String, Float, Integer> {

		@Override
		protected Integer doInBackground(String... param) {

			if (isCancelled())
				return null;

			return null;

		}

		@Override
		protected void onPostExecute(Integer bytes) {}
	}
	
	
	/*########################################################################
	  Clase: Connection_GuardarFicheroPuntos
	 *#########################################################################
	 */	
	private class Connection_GuardarFicheroPuntos extends
			AsyncTask<String, Float, Integer> {

		/**
		 * These are set in doInBackground and read in onPostExecute; AsyncTask runs the second
		 * after the first has finished.
		 */
		Integer tipo = 0;
		String nombre = "";

		protected Integer doInBackground(String... param) {

			// param[0] is the mode and must parse as an integer; param[1] is the file name.
			tipo = Integer.valueOf(param[0]);
			nombre = param[1];

			return null;
		}

		protected void onPostExecute(Integer bytes) {

			// Mode 0 saves under nombre, or under NombreficheroGrabarRuta when nombre is empty.
			// Any other mode empties RUTA, PARADAS_I and PDI and deletes the recording file.
			if (tipo == 0) {
				if (nombre.equals("")) {
					nombre = NombreficheroGrabarRuta;
				}
				guardarruta(nombre);

			} else {
				bd.vaciartabla("RUTA");
				bd.vaciartabla("PARADAS_I");
				bd.vaciartabla("PDI");
				File f = new File(NombreficheroGrabarRuta);
				if (f.exists()) {
					f.delete();
				}
				limpiarrutagrabada();
			}

			// Both modes clear the service's stopwatches and recording state; each access is
			// guarded because the service may be absent.
			if (mi_servicio != null)
				mi_servicio.cronometro = null;
			if (mi_servicio != null)
				mi_servicio.cronobici = null;
			if (mi_servicio != null)
				mi_servicio.cronoparcial = null;
			if (mi_servicio != null) {
				mi_servicio.EstadoGrabarRuta = 0;
				mi_servicio.NombreficheroGrabarRuta = "";
			}
			ExisteRutaaMedias = false;
			// Each field is set before its Set call, so the cleared value is the one passed on.
			EstadoGrabarRuta = 0;
			SetEstadoGrabarRuta();
			NombreficheroGrabarRuta = "";
			SetNombreficheroGrabarRuta();
			eliminarpdi_gr();
			imvguardar.setVisibility(View.INVISIBLE);
			botones();
			if (ExisteFicheroCargado) {
				Cargarfichero(NomFichero);
			} else {
				desconectar_locationManager(false);
				if (!nombrefitselec.equals("")) {
					Cargarfichero(NomFichero);
				} else {
					if (!Utilidades.Vermunicipio) {
						mi_servicio.googleMap.clear();
						Cargar_Circle(false);
					}
				}
			}

			// The upload screen opens only for a named file with internet access. FTP preferences
			// are keyed by tipo, e.g. "PAISFTP2".
			if (compartirruta) {
				if (nombre.compareTo("") != 0) {
					if (util.ExisteConexionInternet(MainActivity2.this)) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("subirftp", true);
						bundle.putInt("posicionactualtipo", tipoopcionesGps);
						bundle.putString("NOMBRE", util.damesolonombre(nombre));
						bundle.putString("RUTA", nombre);
						bundle.putString("tipofichero",
								String.valueOf(tipoopcionesGps));
						bundle.putString("PAISFTP",
								prefs.getString("PAISFTP" + tipoopcionesGps, ""));
						bundle.putString("PROVINCIAFTP",
								prefs.getString("PROVINCIAFTP" + tipoopcionesGps,
										""));
						bundle.putString("POBLACIONFTP",
								prefs.getString("POBLACIONFTP" + tipoopcionesGps,
										""));
						Intent intent = new Intent(MainActivity2.this, Listaftp.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

			// The wake lock is nulled after release so a later pass does not release it twice.
			if (wl != null) {
				wl.release();
				wl = null;
			}
		}
	}

	/*########################################################################
	* Clase Connection_CargarFichero()
	*#########################################################################
	*/
	private class Connection_CargarFichero extends
			AsyncTask<String, Float, Integer> {

		File filetmp;
		String vnombre = "";
		Boolean noexiste = false;
		String nombreArchivo = "";

		protected Integer doInBackground(final String... param) {
			if (isCancelled()) {
				return null;
			}

			util.error = "";
			vnombre = param[0];
			filetmp = new File(vnombre);
			// Cargo el fichero externamente
			if (filetmp.exists()) {
				nombreArchivo = util.quitarext(filetmp.getName());
				// Builds <main dir>/PDI/<tipo>/<name without extension>, e.g. ruta.gpx with tipo 1
				// gives .../PDI/1/ruta.
				util.prepareDirectory(Utilidades
						.DameDirectorioPrincipal(MainActivity2.this)
						+ "/PDI/"
						+ tipoopcionesGps
						+ "/"
						+ nombreArchivo);

				// Fills the three lists. MetrosSalirRuta is read per tipo and defaults to 100.
				infoRuta = util.leerfichero(listaparadas,
						prefs.getInt("MetrosSalirRuta" + tipoopcionesGps,
								100), MainActivity2.this, vnombre,
						mListaRecorrrido, mListaRecorrridoPdi,
						mListaCoordenada);
			} else {
				// With the name cleared, onPostExecute takes the nothing-loaded path; noexiste
				// triggers the closing reset.
				noexiste = true;
				vnombre = "";
			}
			return null;
		}

		protected void onPostExecute(Integer bytes) {

			// Fecha por defecto si el fichero no indica la de creación
			String cadena = "2013-01-01";
			String Str_desnivel_pro = "0";

			if (vnombre.compareTo("") != 0) {
				Cargarlistaparadas();
				if (VerCargarGraficaInicio) {
					// The graph is reopened only when the file differs from the previous one.
					if (NomFichero_ant.compareTo(vnombre) != 0) {
						HacerVisibleInvisible(0);
						CargarGraficaInicio = true;
					}
				}

				// Obtenemos la altura del contenedor (LinearLayout)
				final LinearLayout lLayout = (LinearLayout) findViewById(R.id.suelo);
				// Reads 0 if the layout has not been measured yet.
				IniparentHeight = ((View) lLayout.getParent()).getHeight();

				try {
					if (mi_servicio != null) {
						// Service variables are reset only when EstadoGrabarRuta is neither 1 nor
						// 2, so those states keep their values.
						if (mi_servicio.EstadoGrabarRuta != 1
								&& mi_servicio.EstadoGrabarRuta != 2) {
							mi_servicio.iniciarVariables();
						}
					}
				} catch (Exception e) {
					// A failed reset is stored as an incident with a timestamp and does not stop
					// loading.
					bd.crearincidencia(
							util.DameFechaHoraActual("yyyyMMdd_HHmmss"),
							"jajija", e.toString());
				}

				if (util.error.compareTo("") != 0) {
					Toast.makeText(MainActivity2.this, "*** " + util.error + " *** ",
							Toast.LENGTH_LONG).show();
				}

				// All three lists empty means the file gave nothing usable.
				if (mListaRecorrrido.size() == 0
						&& mListaRecorrridoPdi.size() == 0
						&& mListaCoordenada.size() == 0) {
					Toast.makeText(
							MainActivity2.this,
							"*** " + getString(R.string.incidenciafichero) + " *** ",
							Toast.LENGTH_LONG).show();
				} else {
					if (mListaRecorrrido.size() > 0) {
						if (mi_servicio != null) {
							if (mi_servicio.InvertirIndicaciones) {
								Collections.reverse(mListaRecorrrido);
							}
						}
						titulo1.setText(util.damesolonombre(vnombre));

					}
					// Para la información del desnivel
					if (mi_servicio != null) {
						// The same flag reverses the coordinate list, so elevation data runs in
						// the same direction as the route.
						if (mi_servicio.InvertirIndicaciones) {
							if (mListaCoordenada.size() > 0) {
								Collections.reverse(mListaCoordenada);
							}
						}
					}
					datostecnicos(tipoopcionesGps);
					if (mi_servicio != null) {
						// Defaults: right LED blue, left LED red, off-route warning "F", warning
						// distance 80 per tipo.
						mi_servicio.LEDDER = prefs.getInt("eledder", Color.BLUE);
						mi_servicio.LEDIZQ = prefs.getInt("eledizq", Color.RED);
						mi_servicio.AvisoFueraRuta = prefs.getString("FUERARUTA",
								"F");
						mi_servicio.metrosaviso = prefs.getInt(
								"MetrosAviso" + tipoopcionesGps, 80);
						// RutaCargada is set before repainting and adding proximity alerts.
						mi_servicio.RutaCargada = true;
						repintarruta(vnombre);
						mi_servicio.addProximityAlert(false);
					}

				}

			} else {
				desconectar_locationManager(false);
			}
			// Runs even when the file was missing.
			GuardarFicheroCargado(true);

			if (VerRuta) {
				if (EstadoGrabarRuta != 0) {
					if (mi_servicio != null) {
						mi_servicio.poly_ruta_grabada = mi_servicio.googleMap
								.addPolyline(mi_servicio.polylineOptions);
					}
				}
			}
			try {
				// The dialog is cancelled only above API level 10; any exception is printed and
				// ignored.
				if (Build.VERSION.SDK_INT > 10) {
					esperar0.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mi_servicio != null) {
				// The sound icon shows only when the warning is "T" and a route is loaded.
				if (mi_servicio.AvisoFueraRuta.compareTo("T") == 0) {
					if (mi_servicio.RutaCargada) {
						VerInfoRutas(false);
						mi_servicio.tablallena = true;
						imvsonido.setVisibility(View.VISIBLE);
					}
				} else {
					if (mi_servicio.AvisoFueraRuta.compareTo("T") != 0) {
						imvsonido.setVisibility(View.INVISIBLE);
					}
				}
			}

			if (vnombre.compareTo("") != 0) {
				if (VerCargarGraficaInicio) {
					if (NomFichero_ant.compareTo(vnombre) != 0) {
						CargarGraficaInicio = true;
						VerCargarGraficaInicio = false;
						vergrafica();
					}
				}
			}

			// Matches ".GPX" in any case and anywhere after the first character; a name that
			// starts with it is not matched.
			if (vnombre.toUpperCase().indexOf(".GPX") > 0) {
				Cursor c = bd.Select(bd.GetSql(14) + " TIPO = " + tipoopcionesGps
						+ " and NOMBRE = '" + filetmp.getName().replace("'", "''") + "'");
				c.moveToFirst();
				String telefono = "";
				String telefonosms = "";
				String textosms = "";
				// If no row matches, the stored phone and SMS preferences are left unchanged.
				if (!c.isAfterLast()) {
					telefono = c.getString(11);
					telefonosms = c.getString(12);
					textosms = c.getString(13);

					SharedPreferences.Editor edito = prefs.edit();
					edito.putString("telefono", telefono);
					edito.putString("telefonosms", telefonosms);
					edito.putString("textosms", textosms);
					edito.commit();

					// Stored figures are computed and written back only when columns 4, 5 and 6
					// are all zero.
					if (c.getDouble(4) == 0.0 && c.getDouble(5) == 0.0
							&& c.getDouble(6) == 0.0) {

						Integer id_ruta = c.getInt(0);
						// Cargar la gráfica
						CargarGrafica(false, 0);
						// Obtener desnivel
						util_desnivelFitcheroCargado();
						// Cargar variables
						String Str_km = KM_infoRuta;
						String Str_tu = TU_infoRuta;
						String Str_tp = TP_infoRuta;
						String Str_desnivel_posi = util
								.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdp);
						String Str_desnivel_nega = util
								.Dame_Desnivel_infoRuta(ValorGeneral_totalAltdn);
						// A non-numeric value falls back to "0.0" or "0", so the Double.valueOf
						// calls in Update_REALIZADAS cannot throw.
						try {
							Double.valueOf(Str_km);
						} catch (Exception e) {
							Str_km = "0.0";
						}
						try {
							Double.valueOf(Str_desnivel_posi);
						} catch (Exception e) {
							Str_desnivel_posi = "0";
						}
						try {
							Double.valueOf(Str_desnivel_nega);
							// The stored elevation loss value is taken from the negative elevation
							// total.
							Str_desnivel_pro = Str_desnivel_nega;
						} catch (Exception e) {
							Str_desnivel_pro = "0";
						}
						try {
							// The file's creation date replaces the default only when it is
							// non-empty.
							String fecha = util.fechacrea;
							if (fecha.compareTo("") != 0) {
								cadena = fecha;
							}
						} catch (Exception e) {
						}
						bd.Update_REALIZADAS(Double.valueOf(Str_km),
								Double.valueOf(Str_desnivel_posi),
								Double.valueOf(Str_desnivel_pro), Str_tu,
								Integer.valueOf("1"), cadena, id_ruta, "", "",
								"", TP_infoRuta);
					}
				}
			}

			// A missing file closes the view and clears the loaded-file flags.
			if (noexiste) {
				Toast.makeText(MainActivity2.this, getString(R.string.fitnoexiste),
						Toast.LENGTH_LONG).show();
				Cerrar();
				imvsonido.setVisibility(View.INVISIBLE);
				NomFichero_ant = "";
				ExisteFicheroCargado = false;
				VerCargarGraficaInicio = false;
				CargarGraficaInicio = true;
			}
		}
	}

	/*########################################################################
	  Clase Connection_Cargartmp para cargar las ruta
	 *#########################################################################
	 */
	private class Connection_Cargartmp extends
			AsyncTask<String, Float, Integer> {

		protected Integer doInBackground(final String... param) {
			if (isCancelled()) {
				return null;
			}
			final int totalprogressTime = 5;
			for (int progressTime = 0; progressTime < totalprogressTime; progressTime++) {
			}
			return null;
		}

		protected void onPostExecute(Integer bytes) {
		}
	}

}
