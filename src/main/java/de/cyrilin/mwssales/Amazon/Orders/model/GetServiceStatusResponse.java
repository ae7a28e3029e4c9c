/*
 * Reply of GetServiceStatus. The result field starts as an empty GetServiceStatusResult, so its
 * getter returns an object even before readFragmentFrom runs.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

public class GetServiceStatusResponse extends OrdersResponse {

	private static final long serialVersionUID = 1L;

	private GetServiceStatusResult getServiceStatusResult = new GetServiceStatusResult();

	public GetServiceStatusResult getGetServiceStatusResult() {
		return getServiceStatusResult;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		getServiceStatusResult = orNew(r.read("GetServiceStatusResult", GetServiceStatusResult.class), getServiceStatusResult);
	}
}
