/*
 * Converts between images and Base64 text. An image is encoded as JPEG into an in-memory buffer,
 * and those bytes become a Base64 string. The reverse direction only decodes the text to raw bytes
 * and does not rebuild an image.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class ImageUtils {

    public static String convertBufferedImageToBase64(BufferedImage image) throws IOException {
        String base64encodedString = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bos);
        byte[] imageBytes = bos.toByteArray();

        base64encodedString = Base64.getEncoder().encodeToString(imageBytes);
        bos.close();
        return base64encodedString;
    }

    public static byte[] convertBase64ToBytes(String base64) throws IOException {
        // Malformed input makes the decoder throw IllegalArgumentException, not IOException.
        return Base64.getDecoder().decode(base64);
    }

}
