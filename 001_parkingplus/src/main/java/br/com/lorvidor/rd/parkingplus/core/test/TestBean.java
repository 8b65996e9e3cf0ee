package br.com.lorvidor.rd.parkingplus.core.test;

/**
 * Runs a webservice test; the argument is a file name.
 */
public interface TestBean {
	
	public void testWebservice(String filename);

}
