/*
 * Holds one inventory listing as a serializable bean: every listing attribute is kept as a raw
 * string, beside a byte array for the image and a numeric row id. InventoryProvider passes
 * instances of this class through ContentValues by serializing them into a byte array under its
 * INVENTORY_OBJECT key. Its deserializer accepts only this class and byte[], so everything
 * reachable from an instance must stay within those types and strings. The id is filled in after
 * the row is stored and is then used to build the row's content URI.
 */
package de.cyrilin.mwssales.Database.Inventory.Model;

import java.io.Serializable;

/**
 * Serializable is what lets InventoryProvider.serialize turn an instance into bytes and
 * deserialize rebuild it; a new field whose type is neither String, long nor byte[] would be
 * rejected by the provider's class allow-list when read back.
 */
public class Inventory1 implements Serializable{
    /**
     * All listing attributes are plain strings, price and quantity included, so nothing here
     * parses, trims or checks a value; a price arrives and leaves exactly as given, for example
     * "12.99" as text, and callers must convert it themselves.
     */
    private String item_name;
    private String item_description;
    private String listing_id;
    private String seller_sku;
    private String price;
    private String quantity;
    private String open_date;
    private String image_url;
    private String item_is_marketplace;
    private String product_id_type;
    private String zshop_shipping_fee;
    private String item_note;
    private String item_condition;
    private String zshop_category1;
    private String zshop_browse_path;
    private String zshop_storefront_feature;
    private String asin1;
    private String asin2;
    private String asin3;
    private String will_ship_internationally;
    private String expedited_shipping;
    private String zshop_boldface;
    private String product_id;
    private String bid_for_featured_placemen;
    private String add_delete;
    private String pending_quantity;
    private String fulfillment_channel;

    /**
     * The only field holding binary data; byte[] is on the provider's allow-list, which is what
     * lets this array survive the round trip through ContentValues.
     */
    private byte[] image;

    /**
     * Stays 0 until setId is called; InventoryProvider.insert reads it from the object returned by
     * createInventory and appends it to the content URI, for example 42 giving .../products/42.
     */
    private long id;

    /**
     * Leaves every string and the image null and the id 0; the setters below fill it field by
     * field.
     */
    public Inventory1() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Each accessor in this class stores or returns the field with no checks, so null and empty
     * strings are accepted and handed back unchanged.
     */
    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_description(String item_description) {
        this.item_description = item_description;
    }

    public String getItem_description() {
        return item_description;
    }

    public void setListing_id(String listing_id) {
        this.listing_id = listing_id;
    }

    public String getListing_id() {
        return listing_id;
    }

    public void setSeller_sku(String seller_sku) {
        this.seller_sku = seller_sku;
    }

    public String getSeller_sku() {
        return seller_sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setItem_is_marketplace(String item_is_marketplace) {
        this.item_is_marketplace = item_is_marketplace;
    }

    public String getItem_is_marketplace() {
        return item_is_marketplace;
    }

    public void setProduct_id_type(String product_id_type) {
        this.product_id_type = product_id_type;
    }

    public String getProduct_id_type() {
        return product_id_type;
    }

    public void setZshop_shipping_fee(String zshop_shipping_fee) {
        this.zshop_shipping_fee = zshop_shipping_fee;
    }

    public String getZshop_shipping_fee() {
        return zshop_shipping_fee;
    }

    public void setItem_note(String item_note) {
        this.item_note = item_note;
    }

    public String getItem_note() {
        return item_note;
    }

    public void setItem_condition(String item_condition) {
        this.item_condition = item_condition;
    }

    public String getItem_condition() {
        return item_condition;
    }

    public void setZshop_category1(String zshop_category1) {
        this.zshop_category1 = zshop_category1;
    }

    public String getZshop_category1() {
        return zshop_category1;
    }

    public void setZshop_browse_path(String zshop_browse_path) {
        this.zshop_browse_path = zshop_browse_path;
    }

    public String getZshop_browse_path() {
        return zshop_browse_path;
    }

    public void setZshop_storefront_feature(String zshop_storefront_feature) {
        this.zshop_storefront_feature = zshop_storefront_feature;
    }

    public String getZshop_storefront_feature() {
        return zshop_storefront_feature;
    }

    public void setAsin1(String asin1) {
        this.asin1 = asin1;
    }

    public String getAsin1() {
        return asin1;
    }

    public void setAsin2(String asin2) {
        this.asin2 = asin2;
    }

    public String getAsin2() {
        return asin2;
    }

    public void setAsin3(String asin3) {
        this.asin3 = asin3;
    }

    public String getAsin3() {
        return asin3;
    }

    public void setWill_ship_internationally(String will_ship_internationally) {
        this.will_ship_internationally = will_ship_internationally;
    }

    public String getWill_ship_internationally() {
        return will_ship_internationally;
    }

    public void setExpedited_shipping(String expedited_shipping) {
        this.expedited_shipping = expedited_shipping;
    }

    public String getExpedited_shipping() {
        return expedited_shipping;
    }

    public void setZshop_boldface(String zshop_boldface) {
        this.zshop_boldface = zshop_boldface;
    }

    public String getZshop_boldface() {
        return zshop_boldface;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setBid_for_featured_placemen(String bid_for_featured_placemen) {
        this.bid_for_featured_placemen = bid_for_featured_placemen;
    }

    public String getBid_for_featured_placemen() {
        return bid_for_featured_placemen;
    }

    public void setAdd_delete(String add_delete) {
        this.add_delete = add_delete;
    }

    public String getAdd_delete() {
        return add_delete;
    }

    public void setPending_quantity(String pending_quantity) {
        this.pending_quantity = pending_quantity;
    }

    public String getPending_quantity() {
        return pending_quantity;
    }

    public void setFulfillment_channel(String fulfillment_channel) {
        this.fulfillment_channel = fulfillment_channel;
    }

    public String getFulfillment_channel() {
        return fulfillment_channel;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through this object.
     */
    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * Returns the stored reference itself, so a caller that writes into the array changes this
     * object's image too.
     */
    public byte[] getImage() {
        return image;
    }

}
