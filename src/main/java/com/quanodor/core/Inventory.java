/*
 * Keeps purchases and products in maps keyed by SKU, in insertion order; adding a second entry for
 * a SKU replaces the first but keeps its position, and the getAll lists are fresh copies.
 */
package com.quanodor.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and product details, each by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
	private final Map<String, SkuDetails> mProducts = new LinkedHashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}

	public List<SkuDetails> getAllProducts() {
		return new ArrayList<SkuDetails>(mProducts.values());
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		mPurchases.remove(sku);
	}

	/**
	 * Package-private, so only code in this package, such as IabHelper's query, fills the
	 * products.
	 */
	void addProduct(SkuDetails details) {
		mProducts.put(details.getSku(), details);
	}
}
