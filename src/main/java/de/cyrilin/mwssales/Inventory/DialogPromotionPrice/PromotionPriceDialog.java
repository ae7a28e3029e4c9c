/*
 * Runs a three-step wizard in an Android dialog that collects a promotion start day, a stop day
 * and a promotion price for one SKU. It then sends them in the background through
 * ReportHelper.setPromotionPrice. showDialog builds the views and wires the buttons: the set and
 * cancel buttons move the step counter forward or back, and setState redraws the dialog for that
 * step. The calendar listener copies the picked day into startDate or stopDate. Price, promotion
 * price, SKU and both dates are static so the static SendFeedReport task can read them, which
 * means every instance shares them and a later constructor call overwrites them. showDialog must
 * run before any other method, because the views are looked up there.
 */
package de.cyrilin.mwssales.Inventory.DialogPromotionPrice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Validation.Filter.PriceNumericRangeFilter;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PromotionPriceDialog {
	private Button setButton, cancelButton;
	private Dialog dialog;
	private TextView messageText, infoText;
	/**
	 * Wizard position: 0 picks the start day, 1 the stop day and 2 the promotion price; the
	 * buttons keep it between 0 and 2.
	 */
	private int step = 0;
	private static String priceStr, promotionPriceStr;
	private EditText priceEdit;
	private DatePicker datePicker;
	/**
	 * Both default to tomorrow in showDialog and carry the time of day read from the calendar
	 * view; only their day part is compared and sent.
	 */
	private static Date startDate, stopDate;
	private Context context;
	private static String sku;
	/**
	 * Latest send task; pressing set again on the price step cancels it before a new one starts.
	 */
	private SendFeedReport sendFeedReportAsync = null;

	/**
	 * Only stores the values; nothing is shown until showDialog is called.
	 */
	public PromotionPriceDialog(Context context, String priceStr,final String sku) {
		this.context = context;
		PromotionPriceDialog.priceStr = priceStr;
		PromotionPriceDialog.sku = sku;
	}

	/**
	 * Clearing the field lets a later showDialog build a fresh dialog instead of returning without
	 * doing anything.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showDialog() {
		// Does nothing while this instance still holds a dialog, so repeated calls cannot stack
		// dialogs.
		if (dialog == null) {
			dialog = new Dialog(context);
			// Tomorrow serves as both default dates and as the earliest selectable day; opened on
			// day 10, start and stop both begin on day 11.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.DATE, 1);
			Date tomorrow = c.getTime();
			startDate = stopDate = tomorrow;
			step = 0;
			dialog.setContentView(R.layout.price_promotion_dialog);

			dialog.setTitle(context
					.getString(R.string.dialog_titel_promotion_price));
			messageText = (TextView) dialog.findViewById(R.id.infoOnOff);
			infoText = (TextView) dialog.findViewById(R.id.info);
			priceEdit = (EditText) dialog.findViewById(R.id.priceSetup);
			priceEdit
					.setFilters(new InputFilter[] { new PriceNumericRangeFilter() });
			priceEdit.setText(priceStr);
			datePicker = (DatePicker) dialog.findViewById(R.id.pickerdate);
			// Only the spinners are visible, but the hidden calendar view is still what getMyDate
			// and the change listener below read.
			datePicker.setCalendarViewShown(false);
			setButton = (Button) dialog.findViewById(R.id.set);
			if (setButton != null)
				setButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On step 2 a press sends the feed and returns without advancing; on step
						// 1 it advances only if the stop day is not before the start day; on step
						// 0 it always advances.
						if (step >= 0 && step < 3) {
							if (step + 1 == 3) {
								if (priceEdit != null
										&& priceEdit.getText() != null) {
									promotionPriceStr = priceEdit.getText()
											.toString();
									// An empty price field sends nothing and leaves the dialog
									// open on the price step.
									if (promotionPriceStr != null
											&& promotionPriceStr.length() > 0) {
										
										if (sendFeedReportAsync!=null&&!sendFeedReportAsync.isCancelled())
											sendFeedReportAsync.cancel(true);
										sendFeedReportAsync= new SendFeedReport(context){
											@Override
											protected void onPostExecute(String errorMessage) {
												// A null result closes the wizard; any message is
												// shown in an alert while the dialog stays on the
												// price step so the user can resend.
												if (errorMessage != null) {
													AlertDialog.Builder builder = new AlertDialog.Builder(context);
													builder.setMessage(
															errorMessage)
															.setCancelable(false)
															.setPositiveButton(
																	context.getString(R.string.button_okay),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																		}
																	});
													AlertDialog alert = builder
															.create();
													alert.show();
												} else {
													PromotionPriceDialog.this.dialog.dismiss();
												}
											}
											
										};
										sendFeedReportAsync.execute();
									}
								}
								return;
							} else if (step + 1 == 2) {
								// Checked when leaving step 1, so the stop day has just been
								// chosen and both dates are final.
								if (!stopDateNotBeforeStartDate()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setMessage(
											context.getString(R.string.dialog_message_promotion_price_invalide))
											.setCancelable(false)
											.setPositiveButton(
													context.getString(R.string.button_okay),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
									return;
								}
							}
							step++;
						}
						// Also redraws after step 0 to 1 and 1 to 2; the price step never reaches
						// this line through the set button.
						setState(step);
					}

				});
			cancelButton = (Button) dialog.findViewById(R.id.cancel);
			if (cancelButton != null)
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On the first step cancel closes the dialog; on later steps it acts as a
						// back button.
						if (step <= 0) {
							dialog.dismiss();
						} else {
							step--;
						}
						setState(step);
					}

				});
			// Labels are set before the dialog is shown; the picker date, minimum date and
			// listener are applied after show.
			setState(step);
			dialog.show();
			if (datePicker != null && datePicker.getCalendarView() != null) {
				setDatePickerByDate(tomorrow);
				datePicker.setMinDate(tomorrow.getTime());
				datePicker.getCalendarView().setOnDateChangeListener(
						new CalendarView.OnDateChangeListener() {
							@Override
							public void onSelectedDayChange(CalendarView view,
									int year, int month, int dayOfMonth) {
								// Only the date of the current step changes: moving the picker on
								// step 0 updates startDate, on step 1 stopDate.
								setupDate(step);
								setInfoText();
							}

						});
			}
		}
	}

	/**
	 * Switches between the two date pages and the price page. Each date page reloads the picker
	 * with the stored date for that step, and the price page hides the picker. Any other step
	 * leaves the views unchanged but still refreshes the summary line.
	 */
	private void setState(int step) {
		switch (step) {
		case 0:
			messageText
					.setText(context
							.getString(R.string.dialog_message_promotion_price_start));
			setButton.setText(context.getString(R.string.next_button_label));
			cancelButton.setText(context.getString(R.string.button_cancel));
			setDatePickerByDate(startDate);
			priceEdit.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
			break;
		case 1:
			messageText
					.setText(context
							.getString(R.string.dialog_message_promotion_price_stop));
			setButton.setText(context.getString(R.string.next_button_label));
			cancelButton
					.setText(context.getString(R.string.back_button_label));
			setDatePickerByDate(stopDate);
			priceEdit.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
			break;
		case 2:
			messageText
					.setText(context
							.getString(R.string.dialog_message_promotion_price_setup));
			setButton.setText(context
					.getString(R.string.button_set_timer));
			cancelButton
					.setText(context.getString(R.string.back_button_label));
			priceEdit.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		setInfoText();
	}

	/**
	 * Formats both dates with the device's date format, so the summary always shows the current
	 * start and stop.
	 */
	private void setInfoText() {
		DateFormat androidFormat = android.text.format.DateFormat
				.getDateFormat(context);
		String start = androidFormat.format(startDate);
		String stop = androidFormat.format(stopDate);

		infoText.setText("Start: " + start + "  Stop: " + stop);
	}

	/**
	 * Steps other than 0 and 1 change nothing; a null from getMyDate is stored as is.
	 */
	private void setupDate(int step) {
		if (step == 0) {
			startDate = getMyDate();
		}
		if (step == 1) {
			stopDate = getMyDate();
		}
	}

	/**
	 * Only year, month and day of the given date reach the picker.
	 */
	private void setDatePickerByDate(Date mydate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(mydate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		datePicker.updateDate(year, month, day);
	}

	/**
	 * Returns the calendar view's selection as milliseconds, so the Date also carries a time of
	 * day; without a calendar view it returns null.
	 */
	private Date getMyDate() {
		if (datePicker != null && datePicker.getCalendarView() != null)
			return new Date(datePicker.getCalendarView().getDate());
		return null;
	}

	/**
	 * True when the stop day equals or follows the start day, compared after zeroing the time. For
	 * example, start on day 11 at 15:00 with stop on day 11 at 09:00 gives true, and stop on day
	 * 10 gives false.
	 */
	private Boolean stopDateNotBeforeStartDate() {
		Calendar calStart = Calendar.getInstance();
		calStart.setTime(startDate);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		Calendar calStop = Calendar.getInstance();
		calStop.setTime(stopDate);
		calStop.set(Calendar.HOUR_OF_DAY, 0);
		calStop.set(Calendar.MINUTE, 0);
		calStop.set(Calendar.SECOND, 0);
		calStop.set(Calendar.MILLISECOND, 0);
		int result = calStop.compareTo(calStart);
		if (result >= 0)
			return true;

		return calStop.after(calStart);
	}

	/**
	 * Submits the promotion price off the UI thread and returns null on success or an error text,
	 * while a progress dialog with a cancel button is shown.
	 */
	private static class SendFeedReport extends AsyncTask<Void, Void, String> {
		private ProgressDialog processDialog = null;
		private Boolean running = true;
		private Context context;

		public SendFeedReport(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			String titel = MWSSalesApplication.getSharedInstance().getString(
					R.string.dialog_titel_change_price_waiting);
			processDialog = new ProgressDialog(context);
			processDialog.setTitle(titel);
			processDialog.setMessage(context.getString(R.string.text_sending));
			processDialog.setCancelable(false);
			processDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// After cancel(true), AsyncTask calls onCancelled instead of
							// onPostExecute, so the wizard stays open.
							cancel(true);
							dialog.dismiss();
						}
					});
			processDialog.show();
		}

		@Override
		protected void onCancelled() {
			running = false;
		}

		@Override
		protected String doInBackground(Void... params) {
			String errorMessage = null;
			ReportHelper helper = new ReportHelper();
			try {

				// Only the day of each date is sent, formatted in the default time zone as
				// yyyy-MM-dd with T00:00:00Z appended.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String myStartDateStr = sdf.format(startDate) + "T00:00:00Z";
				String myEndDateStr = sdf.format(stopDate) + "T00:00:00Z";

				// Decimal commas become points in both prices, so an entry of 12,99 is sent as
				// 12.99.
				if (!helper.setPromotionPrice(PriceNumericRangeFilter.toDecimal(priceStr),
						PriceNumericRangeFilter.toDecimal(promotionPriceStr), myStartDateStr,
						myEndDateStr, sku)) {
					errorMessage = MWSSalesApplication.getSharedInstance()
							.getString(R.string.error_xml_feed_price);
				}
			} catch (Exception e) {
				Log.d("InventoryDetail", e.getMessage());
				errorMessage = MWSSalesApplication.getSharedInstance()
						.getString(R.string.error_xml_feed_price);
			}
			if (processDialog != null) {
				processDialog.dismiss();
			}
			return errorMessage;
		}
	}

}
