/*
 * Turns a raw inventory service XML reply into model objects by running XPath queries over the
 * parsed document. parseResponse picks a builder by the root element name. Each builder runs one
 * or more queries that follow the same pattern: select an XPath, step through matches until
 * evaluation returns -1, read child text, then reset the XPath so the next query starts fresh.
 * Parsing errors are swallowed, so missing or malformed parts show up as nulls or shorter lists
 * rather than exceptions.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.helper;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.Error;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ErrorResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupply;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupplyList;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyByNextTokenResult;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyResponse;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ListInventorySupplyResult;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.ResponseMetadata;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.Timepoint;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Common.XML.XMLHelper;

import java.util.ArrayList;
import java.util.List;

public class ResponseFactory extends XMLHelper {

    public ResponseFactory(String xml) {
        super(xml);
    }

    /**
     * Root names are tried in a fixed order and an unknown root gives null. The cast is unchecked,
     * so a caller asking for the wrong type gets a ClassCastException where it assigns the result.
     */
    public <T> T parseResponse() {
        T response = null;

        if (isResponse("ListInventorySupplyResponse")) {
            response = (T) getListInventorySupplyResponse();
        }
        else if (isResponse("ListInventorySupplyByNextTokenResponse")) {
            response = (T) getListInventorySupplyByNextTokenResponse();
        }
        else if (isResponse("ErrorResponse")) {
            response = (T) getErrorResponse();
        }

        return response;
    }

    /**
     * Both response builders read the result first and the metadata second, and each query resets
     * before the next one selects its own path.
     */
    private ListInventorySupplyByNextTokenResponse getListInventorySupplyByNextTokenResponse() {
        return new ListInventorySupplyByNextTokenResponse(getListInventorySupplyByNextTokenResult(),
                getResponseMeta());
    }

    private ListInventorySupplyResponse getListInventorySupplyResponse() {
        return new ListInventorySupplyResponse(getListInventorySupplyResult(),
                getResponseMeta());
    }

    /**
     * The loop keeps the NextToken of the last matching element; with no match or an error it
     * stays null. The supply list is then read by its own separate query.
     */
    private ListInventorySupplyByNextTokenResult getListInventorySupplyByNextTokenResult() {
        String xPath = "//ListInventorySupplyByNextTokenResult";
        String nextToken = null;
        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                nextToken = getFirstChild("NextToken");
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return new ListInventorySupplyByNextTokenResult(getInventorySupplyList(), nextToken);
    }

    private ListInventorySupplyResult getListInventorySupplyResult() {
        String xPath = "//ListInventorySupplyResult";
        String nextToken = null;
        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                nextToken = getFirstChild("NextToken");
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return new ListInventorySupplyResult(getInventorySupplyList(), nextToken);
    }

    private InventorySupplyList getInventorySupplyList() {
        return new InventorySupplyList(getInventorySupply());
    }

    /**
     * The member path matches members of every InventorySupplyList in the document. A non-numeric
     * quantity makes Integer.valueOf throw, which ends the loop: with three members where the
     * second has quantity abc, only the first is returned.
     */
    private List<InventorySupply> getInventorySupply() {
        List<InventorySupply> list = new ArrayList<>();

        String xPath = "//InventorySupplyList/member";
        // Any failure ends the loop and keeps the members collected so far. A missing quantity is
        // null, and a missing date gives a null DateTime.
        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                String SellerSKU = getFirstChild("SellerSKU");
                String FNSKU = getFirstChild("FNSKU");
                String ASIN = getFirstChild("ASIN");
                String Condition = getFirstChild("Condition");
                String TotalSupplyQuantity = getFirstChild("TotalSupplyQuantity");
                String InStockSupplyQuantity = getFirstChild("InStockSupplyQuantity");
                String EarliestAvailability_TimepointType = getFirstChild("EarliestAvailability", "TimepointType");
                String EarliestAvailability_DateTime = getFirstChild("EarliestAvailability", "DateTime");

                // A Timepoint is created for every member, even when both EarliestAvailability
                // parts are absent.
                Timepoint timepoint = new Timepoint(EarliestAvailability_TimepointType, TimeTools.stringToXMLGregorianCalendarRaw(EarliestAvailability_DateTime));

                InventorySupply supply = new InventorySupply(SellerSKU, FNSKU, ASIN, Condition, TotalSupplyQuantity != null ? Integer.valueOf(TotalSupplyQuantity) : null,
                        InStockSupplyQuantity != null ? Integer.valueOf(InStockSupplyQuantity) : null, timepoint, null);

                list.add(supply);
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return list;
    }

    private ErrorResponse getErrorResponse() {
        return new ErrorResponse(getErrorList(), getRequestID());
    }

    /**
     * Matches Error elements at any depth and builds one Error per element in document order; the
     * last argument is always null.
     */
    private List<Error> getErrorList() {
        List<Error> list = new ArrayList<>();

        String xPath = "//Error";
        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                String Type = getFirstChild("Type");
                String Code = getFirstChild("Code");
                String Message = getFirstChild("Message");

                list.add(new Error(Type, Code, Message, null));
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return list;
    }

    /**
     * Only the ErrorResponse root is read; a missing RequestId child or a failed query yields
     * null.
     */
    private String getRequestID() {
        // The request id is a direct child of the ErrorResponse root.
        String xPath = "/ErrorResponse";
        try {
            ap.selectXPath(xPath);
            if (ap.evalXPath() != -1) {
                return getFirstChild("RequestId");
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return null;
    }

    /**
     * Like the result builders, keeps the RequestId of the last ResponseMetadata found, and wraps
     * null when none exists.
     */
    private ResponseMetadata getResponseMeta() {
        String xPath = "//ResponseMetadata";
        String requestID = null;
        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                requestID = getFirstChild("RequestId");
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();

        return new ResponseMetadata(requestID);
    }

    /**
     * The leading slash limits the match to the root element, so for type ErrorResponse an
     * ErrorResponse element nested deeper does not count.
     */
    private boolean isResponse(String type) {
        String xPath = "/" + type;
        try {
            ap.selectXPath(xPath);
            if (ap.evalXPath() != -1) {
                ap.resetXPath();
                return true;
            }
        }
        catch (Exception ignored) {
        }
        ap.resetXPath();
        return false;
    }
}
