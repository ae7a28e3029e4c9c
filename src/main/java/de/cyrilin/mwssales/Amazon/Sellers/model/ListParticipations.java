/*
 * Collects participations in insertion order. withParticipation appends one value, null included,
 * and returns this for chaining, and getParticipation returns the live list rather than a copy.
 */
package de.cyrilin.mwssales.Amazon.Sellers.model;

import java.util.ArrayList;
import java.util.List;

public class ListParticipations {

	private final List<Participation> participation = new ArrayList<Participation>();

	public ListParticipations() {
	}

	public ListParticipations withParticipation(Participation value) {
		participation.add(value);
		return this;
	}

	public List<Participation> getParticipation() {
		return participation;
	}
}
