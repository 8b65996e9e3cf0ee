/*
 * Collects a snapshot from each requested camera and uploads the images to a web server in
 * batches. call fetches every snapshot in turn through the request's own service, logging and
 * skipping any camera whose fetch throws. It then walks the results, drops blank images, sends an
 * upload each time maxBatchSize images have piled up, and sends a final upload for any remainder.
 * A single UploadRequest is reused and cleared after each send. Upload errors are only logged, so
 * call returns null even when nothing reached the server.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientRestWS;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotTaskRequest;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.TaskResponse;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.UploadImageFile;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.UploadRequest;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.WebServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public class SnapshotTaskProcessor implements Callable<Void> {

	static final Logger LOGGER = LoggerFactory.getLogger(SnapshotTaskProcessor.class);

	int maxBatchSize;
	String folderName;
	String sufix;
	WebServer webServer;
	List<SnapshotTaskRequest> requests;
	
	
	public SnapshotTaskProcessor(int maxBatchSize, String folderName, String sufix, WebServer webServer, 
			List<SnapshotTaskRequest> requests) {
		this.maxBatchSize = maxBatchSize;
		this.requests = requests;
		this.folderName = folderName;
		this.sufix = sufix;
		this.webServer = webServer;
	}
	
	@Override
	public Void call() throws Exception {
		
		long time = System.currentTimeMillis();
		
		List<TaskResponse> snapshots = new ArrayList<>();
		
		UploadRequest uploadRequest = new UploadRequest(folderName);
		
		for (SnapshotTaskRequest request : requests) {
			long snapshotTime = System.currentTimeMillis();
			String camName = request.getCam().getApelido();
			UUID camUUID = UUID.fromString(request.getCam().getUuid());

			try {
				// The name is folderName_sufix_apelido.jpg, so two requests for cameras with the
				// same apelido produce the same file name.
				String fileName = String.format("%s_%s_%s.jpg", folderName, sufix, camName);
				
				LOGGER.debug("[{}] Retrieving snapshot...", camName);
				
				String imageBase64 = request.getService().getSnapshotBase64(camUUID);
				
				snapshots.add(new TaskResponse(fileName, camName, imageBase64));
			} catch (Exception e) {
				LOGGER.error("{}: {}",e.getClass(), e.getMessage());
				LOGGER.debug("Stacktrace", e);
			} finally{
				// Logged in finally so that the elapsed time also appears for failed fetches.
				LOGGER.info("[{}] Snapshot processed in {} ms.", camName, System.currentTimeMillis() - snapshotTime);
			}
		}

		for (TaskResponse snapshot : snapshots) {
			if (snapshot == null)
				continue;
		
			if (!StringUtil.isBlank(snapshot.getImageBase64())) {
				uploadRequest.addImage(new UploadImageFile(snapshot.getFileName(), snapshot.getImageBase64()));
			}else {
				LOGGER.debug("Skipped blank snapshot: {}/{}", snapshot.getCamName(), snapshot.getFileName());
			}
			
			// With maxBatchSize 3 and seven non-blank images, this sends batches of 3, 3 and 1. A
			// maxBatchSize of zero or less never matches once an image has been added, so every
			// image goes in the final upload.
			if (uploadRequest.getImages().size() == maxBatchSize) {
				sendImagesToWebServer(uploadRequest);
				uploadRequest.getImages().clear();
			}
		}

		if (uploadRequest.getImages().size() > 0) {
			sendImagesToWebServer(uploadRequest);
			uploadRequest.getImages().clear();
		}
		
		LOGGER.debug("Task finished");
		LOGGER.info("Processed in {} ms.", System.currentTimeMillis() - time);
		
		return null;
	}

	private void sendImagesToWebServer(UploadRequest uploadRequest) {
		try {
			// Guards against an empty batch, which reaches here when maxBatchSize is zero and a
			// blank snapshot leaves the list empty.
			if (uploadRequest.getImages().size() > 0) {
				
				LOGGER.debug("Got snapshots, sending to server...");
				
				ResponseEntity<String> response = ClientRestWS.consumeAuthorizedPost(webServer, folderName,	uploadRequest.getImages(), true);
				
				LOGGER.debug("Got response: {} - {}", response.getStatusCodeValue(),response.getBody());
				
				// Only 204 counts as success; any other code is logged and the batch is not
				// resent.
				if (204 == response.getStatusCodeValue()) {
					LOGGER.debug("Snapshots sent to server");
				} else {
					LOGGER.error("{}: {}", response.getStatusCodeValue(), response.getBody());
				}
			}
		} catch (Exception e) {
			LOGGER.error("{}: {}",e.getClass(), e.getMessage());
			LOGGER.debug("Stacktrace", e);
		}
	}
	
}
