/*
 * Maps one input to one output; CollectionUtils.grab applies it per element.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.collection;

public interface Grabber<I, O> {
	
	O grabFrom(I input);

}
