package jrb.mrs.irr.desarrollo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Built-in file picker. Starts in the folder given by the extra DIRECTORIO, or in the app's main
 * folder (Utilidades.DameDirectorioPrincipal) when there is none. Folders are listed first and
 * then files, each group sorted by name, under a ".." entry for the parent folder. Tapping a
 * folder or ".." enters it; tapping a file ends with RESULT_OK and the extras GetPath (the folder)
 * and GetFileName (the file name). Back ends with RESULT_CANCELED and no data.
 */
public class FileChooser extends ListActivity {

	// Nombres de los drawables de cada tipo de fila (sin extension)
	static final String ICONO_CARPETA = "folder_icon";
	static final String ICONO_FICHERO = "file_icon";
	static final String ICONO_SUBIR = "directory_up";

	private File directorioactual;
	private FileArrayAdapter adaptador;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String directorio = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			directorio = extras.getString("DIRECTORIO");
		}
		if (directorio == null || directorio.compareTo("") == 0) {
			directorio = Utilidades.DameDirectorioPrincipal(this);
		}
		directorioactual = new File(directorio);
		rellenar(directorioactual);
	}

	/**
	 * Lists the folder f. A folder that cannot be read shows only the ".." entry.
	 */
	private void rellenar(File f) {
		setTitle(f.getAbsolutePath());
		List<Item> carpetas = new ArrayList<Item>();
		List<Item> ficheros = new ArrayList<Item>();
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		File[] contenido = f.listFiles();
		if (contenido != null) {
			for (File ff : contenido) {
				String fecha = formato.format(new Date(ff.lastModified()));
				if (ff.isDirectory()) {
					File[] hijos = ff.listFiles();
					int total = 0;
					if (hijos != null) {
						total = hijos.length;
					}
					carpetas.add(new Item(ff.getName(), String.valueOf(total) + " items", fecha, ff.getAbsolutePath(), ICONO_CARPETA));
				} else {
					ficheros.add(new Item(ff.getName(), String.valueOf(ff.length()) + " bytes", fecha, ff.getAbsolutePath(), ICONO_FICHERO));
				}
			}
		}
		Collections.sort(carpetas);
		Collections.sort(ficheros);
		carpetas.addAll(ficheros);
		// La entrada ".." solo aparece si hay carpeta superior
		if (f.getParentFile() != null) {
			carpetas.add(0, new Item("..", "", "", f.getParentFile().getAbsolutePath(), ICONO_SUBIR));
		}
		adaptador = new FileArrayAdapter(FileChooser.this, R.layout.file_view, carpetas);
		setListAdapter(adaptador);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Item o = adaptador.getItem(position);
		if (o.getImage().compareTo(ICONO_CARPETA) == 0 || o.getImage().compareTo(ICONO_SUBIR) == 0) {
			directorioactual = new File(o.getPath());
			rellenar(directorioactual);
		} else {
			Intent intent = new Intent();
			intent.putExtra("GetPath", directorioactual.getAbsolutePath());
			intent.putExtra("GetFileName", o.getName());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
