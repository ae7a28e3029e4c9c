package de.cyrilin.mwssales.Amazon.Products.model;

/** Named only by the service interface; the app never makes this call. */
public class GetProductCategoriesForASINRequest {
}
