/*
 * Accepts a snapshot request for a concentrator's cameras and hands the work to a background task.
 * Each camera is paired with a service by type: PUMATRONIX_CR with PumatronixCRService, and any
 * other type, including null, with HarpiaService. The pairs go to a SnapshotTaskProcessor with the
 * batch size, folder name, suffix and web server, and that task runs on a shared pool of five
 * threads. The 204 reply only means the task was queued; it says nothing about whether the
 * snapshots succeed.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Camera;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.enums.TipoLpr;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotRequest;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotTaskRequest;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.processor.SnapshotTaskProcessor;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.PumatronixCRService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.validation.Valid;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${config.rest.base_path}/snapshot")
public class SnapshotController {

	@Autowired
	HarpiaService harpiaService;

	@Autowired
	PumatronixCRService pumatronixCRService;
	
	static final Logger LOGGER = LoggerFactory.getLogger(SnapshotController.class);

	static final int MAX_THREAD_COUNT = 5;

	/**
	 * Injected from config.snapshot.batch_size, defaulting to 5, and passed unchanged to each
	 * processor.
	 */
	@Value("${config.snapshot.batch_size:5}")
	int MAX_BATCH_SIZE;
	
	/**
	 * Static, so every request shares these five threads; when all five are busy, further tasks
	 * wait in the pool's queue.
	 */
	static final ExecutorService requestExecutor = Executors.newFixedThreadPool(MAX_THREAD_COUNT);

	@PostMapping
	@ResponseBody
	ResponseEntity<String> getSnapshots(@RequestBody @Valid SnapshotRequest request) {
		final long time = System.currentTimeMillis();
		LOGGER.debug("Snapshot request: {}", request.getFolderName());
		LOGGER.debug("Max Batch Size: {}", MAX_BATCH_SIZE);
		// A null web server, a null concentrador, or a folder name that is null, empty or only
		// whitespace gives 400 with an empty body before any task is built.
		if (request.getWebServer() == null || request.getConcentrador() == null
				|| StringUtil.isBlank(request.getFolderName())) {
			LOGGER.error("Parameter missing: {}", request);
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		try {
			List<SnapshotTaskRequest> requests = new ArrayList<>();
			for (Camera cam : request.getConcentrador().getCameras()) {
				if (TipoLpr.PUMATRONIX_CR.equals(cam.getTipo())) {
					requests.add(new SnapshotTaskRequest(pumatronixCRService, cam));
				} else {
					requests.add(new SnapshotTaskRequest(harpiaService, cam));
				}
			}
			// Only submission happens here, so the request thread returns while the processor
			// works on the cameras in batches of MAX_BATCH_SIZE.
			requestExecutor.submit(new SnapshotTaskProcessor(MAX_BATCH_SIZE, request.getFolderName(),
					request.getSufix(), request.getWebServer(), requests));
			return ResponseEntity.noContent().build();
		} catch (Exception e) {
			String error = String.format("%s: %s", e.getClass(), e.getMessage());
			LOGGER.error(error);
			LOGGER.debug("Stacktrace", e);
			return new ResponseEntity<>(error, HttpStatus.INTERNAL_SERVER_ERROR);
		} finally {
			// The time logged covers only validation and queueing, not the snapshot work done
			// later on the pool.
			LOGGER.info("Snapshots for {} processed in {} ms.", request.getFolderName(), System.currentTimeMillis() - time);
		}
	}
}
