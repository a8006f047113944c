/*
 * Service exception that collects several error codes in a set, while the base class keeps one of
 * them as its single code.
 */
package com.fenvetix.app.service.exception;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BcServiceExceptionSet extends BcServiceExceptionBase {
	private Set<BcServiceErrorCode> errorSet = new HashSet<BcServiceErrorCode>();

	public BcServiceExceptionSet() {
		super();
	}

	public BcServiceExceptionSet(BcServiceErrorCode error) {
		super(error);
		addError(error);
	}

	public BcServiceExceptionSet(List<BcServiceErrorCode> errors) {
		// The first list entry becomes the base code, so an empty list throws
		// IndexOutOfBoundsException. Duplicate entries collapse in the set.
		super(errors.get(0));
		for (BcServiceErrorCode e : errors) {
			addError(e);
		}
	}

	public void addError(BcServiceErrorCode error) {
		errorSet.add(error);
	}

	public Set<BcServiceErrorCode> getErrorCodes(){
		return errorSet;
	}
	
	@Override
	public boolean hasErrorCode(BcServiceErrorCode code) {
		// Checks the collected set rather than the single base code.
		return (code == null) ? false : errorSet.contains(code);
	}
}
