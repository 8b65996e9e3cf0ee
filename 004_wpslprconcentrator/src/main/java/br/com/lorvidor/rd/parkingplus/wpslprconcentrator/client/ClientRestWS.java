/*
 * HTTP client helpers for JSON web services. All three methods share one RestTemplate and one
 * Gson. Their error handling differs: consumePost wraps any failure in a RuntimeException,
 * consumeAuthorizedPost turns connection failures into a 408 response, and consumeGet returns an
 * empty string.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ResponseConsumePost;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.WebServer;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.WpsSnapshot;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.URI;
import java.util.Collections;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ClientRestWS {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientRestWS.class);
	private static final RestTemplate restTemplate = new RestTemplate();
	/**
	 * With LOWER_CASE_WITH_UNDERSCORES, a field such as plateNumber is written and read as
	 * plate_number, and dates use the millisecond pattern both ways.
	 */
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
			.create();

	/**
	 * The body is serialized by Gson before sending, so the naming policy applies, and the reply
	 * text is parsed into ResponseConsumePost. Any failure, including a malformed URI or
	 * unparsable reply, becomes a RuntimeException; the logged response is still "" when no reply
	 * arrived.
	 */
	public static ResponseConsumePost consumePost(final String endPoint, final Object bodyObject) {
		String response = "";
		try {
			final HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("application", "json"));
			requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "json")));
			final String jsonStr = gson.toJson(bodyObject);
			final HttpEntity<String> requestEntity = new HttpEntity<String>(jsonStr, requestHeaders);
			final URI uri = URI.create(endPoint);
			response = restTemplate.postForObject(uri, requestEntity, String.class);
			return gson.fromJson(response, ResponseConsumePost.class);
		} catch (Exception e) {
			LOGGER.error("{}: {}", e.getMessage(), response);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static ResponseEntity<String> consumeAuthorizedPost(final WebServer webServer, final String path, final Object body, final boolean useGson) {
		try {
			final HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			// Basic authentication is added only for a non-blank username; the password is then
			// passed as it is.
			if (!StringUtil.isBlank(webServer.getUsername())) {
				requestHeaders.setBasicAuth(webServer.getUsername(), webServer.getPassword());
			}
			HttpEntity<Object> requestEntity;
			// With useGson the body goes out as a pre-built JSON string using the naming policy
			// above; otherwise RestTemplate's own message converters serialize the object.
			if (useGson) {
				final String jsonStr = gson.toJson(body);
				requestEntity = new HttpEntity<Object>(jsonStr, requestHeaders);
			} else {
				requestEntity = new HttpEntity<Object>(body, requestHeaders);
			}
			final URI uri = URI.create(String.format("%s/%s", webServer.getEndpoint(), path));
			return restTemplate.postForEntity(uri, requestEntity, String.class);
		} catch (RuntimeException e) {
			// A refused or failed connection reaches here as a runtime exception whose cause is
			// ConnectException, and it is returned as a 408 response carrying the message. Other
			// runtime exceptions, such as those for HTTP error statuses, propagate to the caller.
			if (e.getCause() != null && e.getCause() instanceof ConnectException) {
				return ResponseEntity.status(408).body(e.getMessage());
			} else {
				throw e;
			}
		} catch (Exception e) {
			LOGGER.error("{}: {}", e.getClass(), e.getMessage());
			LOGGER.debug("Stacktrace", e);
			// Callers must allow for a null result from this branch.
			return null;
		}
	}

	/**
	 * Fetches a WpsSnapshot and returns its imagem data string. Any error, including a reply
	 * without imagem, is logged and gives "".
	 */
	public static String consumeGet(String endPoint) {
		String result = "";
		String response = null;
		try {
			response = restTemplate.getForObject(URI.create(endPoint), String.class);
			WpsSnapshot snapshot = gson.fromJson(response, WpsSnapshot.class);
			result = snapshot.getImagem().getData();
		} catch (Exception e) {
			LOGGER.error("{}: {} - {}", e.getClass(), e.getMessage(), response);
			LOGGER.debug("Stacktrace", e);
		}
		return result;
	}
}
