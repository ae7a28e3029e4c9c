package de.cyrilin.mwssales.Order.OrderAdapter;

/**
 * The order list layouts; stored by name, read back with fromValue.
 */
public enum ViewOrderAdapterStatusEnum {
    SIMPLE,
    COMPLEX;

    /**
     * The constant of that name; an unknown or missing value gives SIMPLE.
     */
    public static ViewOrderAdapterStatusEnum fromValue(String value) {
        for (ViewOrderAdapterStatusEnum e : values()) {
            if (e.toString().equals(value)) {
                return e;
            }
        }
        return SIMPLE;
    }
}
