/* Stand-in for the SponsorPay SDK's unlock status response, which can't be had here. */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

/**
 * The app's unlock items by id, locked or not.
 */
public class UnlockedItemsResponse extends AbstractResponse {

	private final Map<String, Item> items;

	public UnlockedItemsResponse(Map<String, Item> items) {
		super(null);
		this.items = items;
	}

	public Map<String, Item> getItems() {
		return items;
	}

	public static class Item {

		private final String id;
		private final boolean unlocked;

		public Item(String id, boolean unlocked) {
			this.id = id;
			this.unlocked = unlocked;
		}

		public String getId() {
			return id;
		}

		public boolean isUnlocked() {
			return unlocked;
		}
	}
}
