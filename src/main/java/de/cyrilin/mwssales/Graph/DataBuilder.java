/*
 * Groups order rows from the app's order database by calendar day into two sorted maps, one for
 * money amounts and one for item counts, then turns them into achartengine time series or
 * delimited text. getData and getUnitData build each map on first use and cache it; resetData
 * clears both caches so the next call reads the database again. Building a map also sets the
 * running totals, currency, startDate and endDate. Building a dataset sets minTime, maxTime and
 * the highest value with its date, which the getHighest...PerDay getters read, so a dataset has to
 * be built before those getters.
 */
package de.cyrilin.mwssales.Graph;

import android.database.Cursor;

import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

public class DataBuilder {
	
	/**
	 * Headroom added to the peak so the chart top sits above it; the getters subtract it again,
	 * e.g. a peak day of 120.0 is stored as 170.0 and shown as 120.0.
	 */
	private static final int OFFSET_HIGHEST_AMOUNT = 50;
	private static final int OFFSET_HIGHEST_UNITS = 5;
	
	/**
	 * Epoch milliseconds of the first and last day in the most recently built dataset.
	 */
	public long minTime = 0;
	public long maxTime = 0;
	/**
	 * Both dataset methods reset highestAmount and highestUnit to 0, so building one dataset
	 * clears the other's peak.
	 */
	public double highestAmount = 0;
	public String highestAmountDate = "";
	public double highestUnit = 0;
	public String highestUnitDate = "";
	public double lowestAmount = 0;
	/**
	 * Taken from the order that starts each new day in the amount map, so it ends up as the
	 * currency of the latest day.
	 */
	public String currency = "EUR";
	public String startDate="";
	public String endDate="";
	
	/**
	 * Cached per-day maps; null means not built yet, or the cursor was null.
	 */
	private Map<Date, Double> data = null;
	private Map<Date, Double> unit = null;
	
	private double totalAmount = 0;
	private double totalUnits = 0;
	
	/**
	 * Mode 0 gives the localized items label; any other mode gives the currency code.
	 */
	public String getTitelY (int mode) {
		if (mode==0) return MWSSalesApplication.getSharedInstance().getApplicationContext().getString(R.string.text_items);
		else return currency;
	}
	public String getTotalAmount () {
		return CurrencyHelper.getFormattedCurrency(totalAmount, currency);
	}
	
	public String getTotalUnits() {
		NumberFormat formatter = new DecimalFormat("#0");
		return formatter.format(totalUnits);
	}
	
	/**
	 * Before getDateDataset has run, highestAmount is 0, so this yields -50.
	 */
	public String getHighestAmountPerDay() {
		Double result = highestAmount - OFFSET_HIGHEST_AMOUNT;
		return CurrencyHelper.getFormattedCurrency(result, currency);
	}
	
	/**
	 * Subtracts the margin added in getUnitDataset; before that call, the result is -5.
	 */
	public String getHighestUnitPerDay() {
		NumberFormat formatter = new DecimalFormat("#0");
		return formatter.format(highestUnit - OFFSET_HIGHEST_UNITS);
	}

	public Map<Date, Double> getData() {
		if (data==null) 
			data = getBusinessVolumeHash();
		return data;
	}
	public Map<Date, Double> getUnitData() {
		if (unit==null) 
			unit = getSoldUnitsVolumeHash();
		return unit;
	}
	public void resetData(){
		this.data = null;
		this.unit = null;
	}
	
	/**
	 * Returns null if the unit map is null; otherwise one series with a point for each day.
	 */
	public XYMultipleSeriesDataset getUnitDataset() {
		highestAmount=0;
		highestUnit=0;
		XYMultipleSeriesDataset dataset = null;	
		if (getUnitData()!=null) {
		dataset = new XYMultipleSeriesDataset();
		Map<Date, Double> data = getUnitData();
		if (data!=null) {
			TimeSeries series = new TimeSeries("");

			Iterator<Map.Entry<Date, Double>> it = data.entrySet().iterator();
			int counter=0;
			while (it.hasNext()) {
				Map.Entry<Date, Double> pair = it.next();
				series.add(pair.getKey(), pair.getValue());
				// The map iterates from the oldest day, so the first key gives minTime and the
				// last overwrite leaves maxTime at the latest day.
				if (counter ==0) minTime= pair.getKey().getTime();
				counter++;
				maxTime=pair.getKey().getTime();
				
				if (highestUnit<pair.getValue()) {
					highestUnit=pair.getValue();
					highestUnitDate=TimeTools.dateFormat(pair.getKey());
				}
			}
			// Top margin for the graph
			highestUnit+=OFFSET_HIGHEST_UNITS;
			dataset.addSeries(series);
			
			// A single day gives a zero-width time axis, so widen it by one day (86,400,000 ms) on
			// each side.
			if (minTime == maxTime){
				minTime = minTime - (24*60*60*1000);
				maxTime = maxTime + (24*60*60*1000);
			}	
		}
		}
		return dataset;
	}
	
	
	/**
	 * Same steps as getUnitDataset, applied to the per-day money amounts.
	 */
	public XYMultipleSeriesDataset getDateDataset() {
		highestAmount=0;
		highestUnit=0;
		XYMultipleSeriesDataset dataset = null;
		Map<Date, Double> data = getData();
		if (data!=null) {
			dataset = new XYMultipleSeriesDataset();
			TimeSeries series = new TimeSeries("");

			Iterator<Map.Entry<Date, Double>> it = data.entrySet().iterator();
			int zaehler=0;
			while (it.hasNext()) {
				Map.Entry<Date,Double> pair = it.next();
				series.add(pair.getKey(), pair.getValue());
				if (zaehler ==0) minTime= pair.getKey().getTime();
				zaehler++;
				maxTime=pair.getKey().getTime();
	
				if (highestAmount<pair.getValue()) {
					highestAmount=pair.getValue();
					highestAmountDate=TimeTools.dateFormat(pair.getKey());
				}
			}
			// Top margin for the graph
			highestAmount+=OFFSET_HIGHEST_AMOUNT;
			dataset.addSeries(series);
	
			if (minTime == maxTime){
				minTime = minTime - (24*60*60*1000);
				maxTime = maxTime + (24*60*60*1000);
			}
		}
		return dataset;
	}
	/**
	 * Returns null unless both maps are non-empty; otherwise a header row, then one row per day
	 * with the date quoted, the raw amount and the item count as a whole number.
	 */
	public String getCVSData(String delimiter){
		Map<Date, Double> data = getData();
		Map<Date, Double> unit = getUnitData();
		
		String result = null;
		if (data != null && data.size()>0
				&& unit != null && unit.size()>0) {

			StringBuffer buffy = new StringBuffer("Date"+delimiter+"TotalAmount"+delimiter+"Items\n");

			Iterator<Map.Entry<Date, Double>> it = data.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Date,Double> pair = it.next();
				// Both maps skip the same rows and key them by the same midnight date, so each
				// amount day is also a key in the unit map.
				double tempUnit = unit.get(pair.getKey());
				Date tempDate = pair.getKey();
				double tempAmount = pair.getValue();
				
				NumberFormat formatter = new DecimalFormat("#0");
				String sUnits = formatter.format(tempUnit);
				String sDate = TimeTools.dateFormat(tempDate);
				String sAmount = String.valueOf(tempAmount);
				
				buffy.append("\""+sDate+"\""+delimiter+sAmount+delimiter+sUnits+"\n");

			}
			// remove last \n
			if (buffy.length()>2) buffy.setLength(buffy.length()-1);
			result = buffy.toString();
	
		} 
		return result;
	}
	
	/**
	 * Each row with a positive id in column 11 and a parseable date in column 3 adds its loaded
	 * Money amount to that day's entry.
	 */
	private Map<Date, Double> getBusinessVolumeHash() {
		TreeMap<Date, Double> data = null;
		
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
		
		Cursor cursor = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().getAllOrdersCursor();
		
		if (cursor != null) {
			data = new TreeMap<Date, Double>(new DateComparator());
			// Reset here so that rebuilding after resetData does not count orders twice.
			totalAmount = 0;
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long moneyID = cursor.getLong(11);
				if (moneyID > 0){
					String orderdatetime = cursor.getString(3);
	            	if (moneyID != -1 && orderdatetime != null ) {
	
	            		Money money = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().loadMoney(moneyID);	            		
	
	            		XMLGregorianCalendar cal = TimeTools.stringToXMLGregorianCalendarRaw(orderdatetime);
	            		if (cal !=null){
	            			Date orderDate = TimeTools.toRawDate(cal);
	            			//Remove time information:
	            			Date midnight = TimeTools.setTime(orderDate,0,0,0,0);
	            			
	            			if (data.containsKey(midnight)){
	            				Double temp = data.get(midnight);
	            				
	            				// The day value is rounded after every addition, but totalAmount
	            				// adds unrounded amounts, so the total can differ slightly from
	            				// the sum of the day values.
	            				data.put(midnight, CurrencyHelper.roundDouble(temp + Double.valueOf(money.getAmount())));
	            				totalAmount = totalAmount + Double.valueOf(money.getAmount());
	            			} else {
	            				currency = money.getCurrencyCode();
	            				data.put(midnight, CurrencyHelper.roundDouble(Double.valueOf(money.getAmount())));
	            				totalAmount = totalAmount + Double.valueOf(money.getAmount());
	            			}
	            		}
	            	}
				}
				cursor.moveToNext();
			}
			cursor.close();
			// startDate and endDate come from the oldest and newest day keys.
			if (data != null && data.size()>0 && data.firstKey()!= null ) {
				startDate = TimeTools.dateFormat (data.firstKey());
				endDate = TimeTools.dateFormat (data.lastKey());
			}
			
		}
		// Runs even when the cursor is null, so every open has a matching close.
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();
		return data;
	}
	
	/**
	 * Same row filter and day grouping as getBusinessVolumeHash, but it sums the item counts in
	 * columns 12 and 13.
	 */
	private Map<Date, Double> getSoldUnitsVolumeHash() {
		TreeMap<Date, Double> data = null;
		
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().openDatabase();
		
		Cursor cursor = MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().getAllOrdersCursor();
		
		if (cursor != null) {
			data = new TreeMap<Date, Double>(new DateComparator());
			totalUnits = 0;
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long moneyID = cursor.getLong(11);
				if (moneyID > 0){
					String orderdatetime = cursor.getString(3);
	            	if (moneyID != -1 && orderdatetime != null ) {
	
	            		XMLGregorianCalendar cal = TimeTools.stringToXMLGregorianCalendarRaw(orderdatetime);
	            		Double unitsshipped = (double) cursor.getInt(12);
	            		Double unitsunshipped =(double) cursor.getInt(13);
	            		Double units = 0.0;
	            		// All three branches equal shipped plus unshipped, e.g. 2 shipped and 1
	            		// unshipped give 3, and 0 and 4 give 4.
	            		if (unitsshipped == 0){
	            			units = unitsunshipped;
	            		} else if (unitsunshipped == 0){
	            			units = unitsshipped;
	            		} else {
		            		units = unitsunshipped+unitsshipped;
	            		}
	            		if (cal !=null){
	            			Date orderDate = TimeTools.toRawDate(cal);
	            			//Remove time information:
	            			Date midnight = TimeTools.setTime(orderDate,0,0,0,0);
	            			
	            			if (data.containsKey(midnight)){
	            				Double temp = data.get(midnight);
	            				
	            				data.put(midnight, CurrencyHelper.roundDouble(temp + Double.valueOf(units)));
	            				totalUnits = totalUnits + Double.valueOf(units);
	            			} else {
	            				data.put(midnight, CurrencyHelper.roundDouble(units));
	            				totalUnits = totalUnits + Double.valueOf(units);
	            			}
	            		}
	            	}
				}
				cursor.moveToNext();
			}
			cursor.close();
			if (data != null && data.size()>0 && data.firstKey()!= null ) {
				// Overwrites the dates set by the amount map; whichever map is built last decides
				// them.
				startDate = TimeTools.dateFormat (data.firstKey());
				endDate = TimeTools.dateFormat (data.lastKey());
			}
			
		}
		MWSSalesApplication.getSharedInstance().getOrderDatabaseSource().closeDatabase();
		return data;
	}
	
	/**
	 * Natural Date order, so each TreeMap iterates from the oldest day, which the dataset min/max
	 * logic and the CSV row order depend on.
	 */
	private class DateComparator implements Comparator<Date> {

		@Override
		public int compare(Date lhs, Date rhs) {
			return lhs.compareTo(rhs);
		}
		
	}
}
