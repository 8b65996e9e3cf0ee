/*
 * JAX-WS service contract with one operation that takes a file name.
 */
package br.com.lorvidor.rd.parkingplus.core.test;

import javax.jws.WebService;

@WebService
public interface TestBean {
	
	public void testWebservice(String filename);

}
