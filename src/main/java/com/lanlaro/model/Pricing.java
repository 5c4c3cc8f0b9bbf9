/*
 * Computes an order's shipping-and-handling cost and grand total from its subtotal, item count,
 * weight, tax details and chosen ShippingRates. getTotalCost adds the subtotal,
 * getShippingAndHandlingCost and the tax amount. getShippingAndHandlingCost picks one of five
 * flat-rate formulas from the rate's numeric method id and adds the handling charge. Rate values
 * arrive as strings and are parsed on every call, and both public results are rounded to two
 * decimals. With isSelfCollect set, only the subtotal counts and neither the rate nor the tax
 * details are read.
 */
package com.lanlaro.model;

import java.util.Locale;

public class Pricing {
	private double subTotal;
	private int itemCount;
	private double totalWeight;
	private TaxDetails taxDetails;
	private ShippingRates selectedRate;
	private boolean isSelfCollect;
	
	public Pricing() {
		
	}
		

	public Pricing(double subTotal, int itemCount, double totalWeight,
			TaxDetails taxDetails, ShippingRates selectedRate, boolean isSelfCollect) {
		super();
		this.subTotal = subTotal;
		this.itemCount = itemCount;
		this.totalWeight = totalWeight;
		this.taxDetails = taxDetails;
		this.selectedRate = selectedRate;
		this.isSelfCollect = isSelfCollect;
	}


	public double getTotalCost() {
		double totalCost;
		
		if(isSelfCollect) {
			totalCost = subTotal;
		} else {
			totalCost = subTotal + getShippingAndHandlingCost() + taxDetails.getTaxAmount();
		}
		
		// Formatting with Locale.US keeps a dot as the decimal separator, which Double.parseDouble
		// accepts; for example 13.956 becomes "13.96" and then 13.96.
		String totalToString = String.format(Locale.US, "%.2f", totalCost);
		
		return Double.parseDouble(totalToString);
	}

	public double getShippingAndHandlingCost() {
		double shippingAndHandlingCost;
		
		if(isSelfCollect) {
			shippingAndHandlingCost = 0.0;
		} else {
			double totalCost = 0.0;

			// Handling is charged on every delivery order, even under method 5, and an id outside
			// 1 to 5 leaves only the handling charge. An empty string stored for a missing JSON
			// key makes these parse calls throw NumberFormatException.
			totalCost = Double.parseDouble(selectedRate.getHandlingCharges());
			
			int shippingMethodType = Integer.parseInt(selectedRate.getShippingMethodId());			
			
			if(shippingMethodType == 1) {
				// Flat rate per order
				totalCost += FlatRatePerOrderShippingCost();
			} else if(shippingMethodType == 2) {
				// Flat rate per item
				totalCost += FlatRatePerItemShippingCost();
			} else if(shippingMethodType == 3) {
				// Flat rate based on weight
				totalCost += FlatRateBasedOnWeightShippingCost();
			} else if(shippingMethodType == 4) {
				// Flat rate based on item quantity
				totalCost += FlatRateBasedOnItemQuantityShippingCost();
			} else if(shippingMethodType == 5) {
				// Flat rate free shipping
				totalCost += FlatRateFreeShippingCost();
			}		
			
			String totalToString = String.format(Locale.US, "%.2f", totalCost);
			
			shippingAndHandlingCost = Double.parseDouble(totalToString);
		}
		
		return shippingAndHandlingCost;
	}

	private double FlatRatePerOrderShippingCost() {
		double totalShippingCharge = Double.parseDouble(selectedRate.getShippingCharges());		
		return totalShippingCharge;
	}
	
	private double FlatRatePerItemShippingCost() {
		double totalShippingCharge = 0.0;
		
		// Example: a charge of 2.50 with 4 items gives 10.0.
		totalShippingCharge = Double.parseDouble(selectedRate.getShippingCharges()) * itemCount;		
		
		return totalShippingCharge;
	}

	// Flat rate based on weight. Assume that MoreThan value already set in Kg and unit already set in Kg.
	private double FlatRateBasedOnWeightShippingCost() {
		double shippingCharge = 0.0;

		// Only the first details entry is read, so that list must not be empty. Above the
		// threshold the whole weight is priced proportionally: weight 12, moreThan 10, thenCharges
		// 5 and perKgOrItem 2 give 12 * 5 / 2 = 30.
		double moreThanFlag = Double.parseDouble(selectedRate.getShippingRateDetails().get(0).getMoreThan());
		if(totalWeight > moreThanFlag) {
			// Calculate base on more_than
			double thenCharge = Double.parseDouble(selectedRate.getShippingRateDetails().get(0).getThenCharges());
			double perKg = Double.parseDouble(selectedRate.getShippingRateDetails().get(0).getPerKgOrItem());
			shippingCharge = (totalWeight * thenCharge / perKg);
		} else {
			// Calculate base on each additional weight step
			shippingCharge = Double.parseDouble(selectedRate.getShippingCharges());
			double forFirst = Double.parseDouble(selectedRate.getForFirst());
			double additionalCharge = Double.parseDouble(selectedRate.getAdditionalCharges());
			double perKg = Double.parseDouble(selectedRate.getPerKgOrItem());
			
			// Each started perKg step beyond forFirst adds one additionalCharge, so perKg must be
			// positive for the loop to end. Example: shipping 8, forFirst 2, perKg 1, additional 3
			// and weight 4.5 leave 2.5, which takes three passes, giving 8 + 9 = 17.
			double additionalWeight = totalWeight - forFirst;
			
			while(additionalWeight > 0) {				
				additionalWeight -= perKg;
				shippingCharge += additionalCharge;
			}
		}
	
		
		return shippingCharge;
	}

	// Flat rate based on item quantity. Assume that MoreThan value already set in itemCount and unit already set in itemCount.
	private double FlatRateBasedOnItemQuantityShippingCost() {
		double shippingCharge = 0.0;

		// Follows the same scheme as the weight formula but with integers, so these values must be
		// whole numbers or Integer.parseInt throws. itemCount * thenCharge is a double, so the
		// division keeps fractions.
		int moreThanFlag = Integer.parseInt(selectedRate.getShippingRateDetails().get(0).getMoreThan());
		if(itemCount > moreThanFlag) {
			// Calculate base on more_than
			double thenCharge = Double.parseDouble(selectedRate.getShippingRateDetails().get(0).getThenCharges());
			int perItem = Integer.parseInt(selectedRate.getShippingRateDetails().get(0).getPerKgOrItem());
			shippingCharge = (itemCount * thenCharge / perItem);
		} else {
			// Calculate base on each itemCount
			shippingCharge = Double.parseDouble(selectedRate.getShippingCharges());
			int forFirst = Integer.parseInt(selectedRate.getForFirst());
			double additionalCharge = Double.parseDouble(selectedRate.getAdditionalCharges());
			int perItem = Integer.parseInt(selectedRate.getPerKgOrItem());
			
			// Example: shipping 5, forFirst 3, perItem 2, additional 4 and 7 items leave 4 extra
			// items, which take two passes, giving 5 + 8 = 13.
			int additionalItem = itemCount - forFirst;
			
			while(additionalItem > 0) {				
				additionalItem -= perItem;
				shippingCharge += additionalCharge;
			}
		}
	
		
		return shippingCharge;
	}
	
	private double FlatRateFreeShippingCost() {
		return 0.0;
	}	
	
	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public TaxDetails getTaxDetails() {
		return taxDetails;
	}

	public void setTaxDetails(TaxDetails taxDetails) {
		this.taxDetails = taxDetails;
	}

	public ShippingRates getSelectedRate() {
		return selectedRate;
	}

	public void setSelectedRate(ShippingRates selectedRate) {
		this.selectedRate = selectedRate;
	}


	public boolean isSelfCollect() {
		return isSelfCollect;
	}


	public void setSelfCollect(boolean isSelfCollect) {
		this.isSelfCollect = isSelfCollect;
	}

}
