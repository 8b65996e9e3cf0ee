/*
 * Looks up a main attribute in every META-INF/MANIFEST.MF visible to the class's loader and
 * returns the first non-null value, in the loader's resource order.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

public class ManifestUtil {

	public static String getManifestValue(Class<?> clazz, String nome, String padrao) {
		try {
			Enumeration<URL> resources = clazz.getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				try (InputStream in = resources.nextElement().openStream()) {
					Manifest manifest = new Manifest(in);
					String value = manifest.getMainAttributes().getValue(nome);
					if(value != null) {
						return value;
					}
				}
			}
			return padrao;
		} catch (Exception e) {
			return padrao;
		}
	}

}
