package no.garteto.dashboard.utils;

import java.util.ArrayList;

/**
 * A list whose add ignores an element that is already contained, as decided by equals.
 */
public class NonDuplicateList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(E element) {
		if (contains(element)) {
			return false;
		}
		return super.add(element);
	}
}
