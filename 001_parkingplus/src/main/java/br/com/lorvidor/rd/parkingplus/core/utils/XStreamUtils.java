/*
 * Restricts XStream deserialization to null, primitives, String, List, Timestamp and types under
 * br.com.lorvidor.rd; newSafeXStream builds an instance and applies makeSafe.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.sql.Timestamp;
import java.util.List;

public class XStreamUtils {

  public static XStream newSafeXStream() {

    final XStream xStream = new XStream ();
    makeSafe (xStream);
    return xStream;
  }

  public static void makeSafe(XStream xStream) {

    // Must be added first, since NONE clears earlier permissions and would discard the allowances
    // below.
    xStream.addPermission (NoTypePermission.NONE);
    xStream.addPermission (NullPermission.NULL);
    xStream.addPermission (PrimitiveTypePermission.PRIMITIVES);
    xStream.allowTypes (new Class[] {String.class,List.class, Timestamp.class});
    xStream.allowTypesByWildcard (new String[]{"br.com.lorvidor.rd.**"});
  }
}
