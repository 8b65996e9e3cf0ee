/*
 * Starts the camera driver matching each newly registered camera. When the registration subject
 * notifies it, the registry object's concrete type selects a Pumatronix CR, Harpia MQTT or Harpia
 * TCP driver, and that driver runs on its own new thread.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.HarpiaMqttDriver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.HarpiaTcpDriver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.PumatronixCrDriver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.LprRegistrationSubject;

import java.util.Observable;
import java.util.Observer;

public class LprRegistrationObserver implements Observer {

	@Override
	public void update(Observable lprSubject, Object newLpr) {
		if(lprSubject instanceof LprRegistrationSubject) {
			// Registry types other than these three are ignored. Each matching notification starts
			// a new driver thread, so notifying the same registration twice runs two drivers for
			// it.
			if(newLpr instanceof LprRegistryPumatronixCR) {
				Thread pumatronixCrdriver = new Thread(new PumatronixCrDriver((LprRegistryPumatronixCR)newLpr));								
				pumatronixCrdriver.start();
			} else if(newLpr instanceof LprRegistryHarpiaMqtt) {
				Thread harpiaMqttDriver = new Thread(new HarpiaMqttDriver((LprRegistryHarpiaMqtt)newLpr));
				harpiaMqttDriver.start();
			} else if(newLpr instanceof LprRegistryHarpiaTcp) {
				Thread harpiaTcpDriver = new Thread(new HarpiaTcpDriver((LprRegistryHarpiaTcp)newLpr));
				harpiaTcpDriver.start();
			}
		}				
	} 
	
}
