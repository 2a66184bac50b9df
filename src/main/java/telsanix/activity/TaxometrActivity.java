/*
 * Shows a running fare-meter screen. A Timer fires every intervalMs and posts to the main thread
 * through handler. While additionService.taxometrState is 1, each tick redraws prices, rates,
 * distances and times, taken from orderCalculator when one exists and from the shared
 * OsmandApplication fields otherwise. onCreate binds the views and reads the display settings
 * once; onResume clears paused and restarts the timer, and onPause sets paused and cancels it, so
 * redraws happen only while the screen is in front. The menu, start, stop, SOS long-press and back
 * actions all hand off to the app object, which holds every value this class shows.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public class TaxometrActivity extends Activity {
	/**
	 * Every view field stays null until onCreate looks it up; the update methods catch and log any
	 * exception, so a refresh that hits an unbound view is dropped instead of crashing.
	 */
	public RelativeLayout taxLayout;
	public Button startButton;
	public LinearLayout tariffLayout;
	public RelativeLayout distanceInWayLayout;
	public RelativeLayout compensationLayout;
	public TextView textcompensation;

	public TextView travelMinutesText;
	public TextView waitMinutesText;
	public TextView distanceKmText;// kilometres
	public TextView taxAmountText;// Налог
	public TextView totalText;// ПОДАЧА В ПУТИ ПРОСТОИ
	public TextView priceTotalText;// final cost
	public TextView priceText;
	public TextView rateHourText;
	public TextView rateMinuteText;
	public TextView rateKmText;
	public TextView rateWaitText;
	public TextView rateFactorText;

    public TextView percentOneText;
    public TextView percentTwoText;

    public TextView trafficSumText;
	public TextView waitSecondsText;
	public TextView waitTimeText;
	public TextView zeroTimeText;
	public TextView altTimeText;
	
	public TextView timeSecText;
	public TextView speedText;
	public TextView pauseCountText;
    public TextView stopCountText;
    public TextView pauseSecondsText;
    public TextView extraOneText;
    public TextView extraTwoText;


    public TextView shiftSumText;
	public TextView shiftTimeText;
	public TextView idleSumText;
	public TextView idleTimeText;
	public TextView urgencySumText;
	public TextView smsSumText;
	public TextView stabilityText;
	public TextView idleTimeLabel;

    public TextView shiftTimeLabel;
	public TextView costCountText;
	public TextView unitCountText;
	public TextView driveTimeText;
	public TextView inWaySecText;
	public TextView trafficCountedText;
	public TextView vText;
	public TextView dtText;
	public TextView dsText;
	public TextView s1Text;
	public TextView s2Text;
	public TextView priceZonesText;
	/**
	 * A value of 0 or less makes restartTimer log and return without scheduling, so the display
	 * then gets no periodic refresh.
	 */
	public long intervalMs = 5000;// refresh interval, ms

	/**
	 * Assigned in onCreate from getApplication(); supplies all meter values, settings, formatting
	 * and logging used here.
	 */
	public OsmandApplication app;

	/**
	 * Both timer fields are replaced on every restartTimer call, because a cancelled
	 * java.util.Timer or TimerTask cannot be scheduled again.
	 */
	public TimerTask timerTask;
	public Timer timer;
	/**
	 * Created during construction on the main thread, so it posts to the main looper; Timer
	 * callbacks run on the timer's own thread and must go through it before touching views.
	 */
	public Handler handler = new Handler();
	/**
	 * Read once in onCreate; 0 hides the distance block unless debugMode is on.
	 */
	public int showDistanceFlag;
	/**
	 * Read once in onCreate; a nonzero value lets updateTaxometrButton show the start button.
	 */
	public int showPriceOnOneTab;
	/**
	 * True between onPause and onResume; both update methods do nothing while it is set, which
	 * also covers ticks already queued on handler.
	 */
	public boolean paused = false;

	/** Restarts the refresh timer */
	public final void restartTimer() {
		// Cancelling the previous task and timer first means a second call replaces the running
		// refresh instead of adding another one. On the first call timerTask is null and nothing
		// is cancelled.
		try {
			if (timerTask != null) {
				timerTask.cancel();
				timer.cancel();
			}

		} catch (IllegalStateException e) {
		} catch (Exception bug) {
			app.logException(bug);
		}
		try {
			if (intervalMs <= 0) {
		    	app.writeLog("if (interval > 0)");
				return;
			}
			// The task only posts a Runnable; all view work runs on the main thread through
			// handler.
			timerTask = new TimerTask() {
                @Override
                public void run() {
					handler.post(new Runnable() {
						public void run() {
							try {
								// Refreshes only while taxometrState is 1. A non-null orderCalculator
								// switches the display to the per-order figures, otherwise the
								// application-wide ones are shown.
								if (app.additionService != null&&app.additionService.taxometrState==1) {
										if (app.additionService.orderCalculator != null) {
												updateDisplayFromOrder();
										} else {
												updateDisplay();
										}
								} else {
									app.writeLog("if(app.TaxAct!=null&&app.ads!=null&&app.ads.startcalcprice==1)");
								}

							} catch (Exception ex) {app.logException(ex);}
						}
					});
				}
			};
			// Both branches end the same way: a fresh Timer, since the one cancelled above cannot
			// take new tasks, scheduled with zero delay so the first refresh comes at once and
			// then every intervalMs, e.g. every 5 s with the default.
			if(timer!=null)
			{
				timer = new Timer();
				timer.schedule(timerTask, 0, intervalMs); //schedule timer
			}else {
				if(timer!=null)return;
				timer = new Timer();
				timer.schedule(timerTask, 0, intervalMs); //schedule timer
				app.writeLog("timer==null");
				return;
			}
		} catch (Exception bug){app.logException(bug);}
	}

	/**
	 * Called from both onCreateOptionsMenu and onPrepareOptionsMenu; clearing first keeps items
	 * from piling up each time the menu is prepared. Each item uses the same number as group and
	 * item id: 103 start, 101 next or pause, 104 stop.
	 */
	public final void buildOptionsMenu(Menu menu) {
		menu.clear();
		
		menu.add(103, 103, Menu.NONE, app.getLocalizedString(R.string.menu_start_calculation));
		// Item 101 reads "next" while taxometrState is 0 and "pause" otherwise. It is left out
		// whenever buttonsOnScreen is empty.
		if(app.additionService.taxometrState==0 && (!app.buttonsOnScreen.equals(""))) {
			menu.add(101, 101, Menu.NONE, app.getLocalizedString(R.string.next));
		} else if(!app.buttonsOnScreen.equals("")){
			menu.add(101, 101, Menu.NONE, app.getLocalizedString(R.string.pause_str));
		}
		
		menu.add(104, 104, Menu.NONE, app.getLocalizedString(R.string.menu_stop_calculation));
	}
	
	@Override
	public final void attachBaseContext(Context c) {
		// The cast assumes the application context is an OsmandApplication. The base context is
		// wrapped before super stores it, so everything this activity later resolves through its
		// context goes through the wrapper.
		Context ctx = ((OsmandApplication)c.getApplicationContext()).wrapContext(c);
		super.attachBaseContext(ctx);
	}

	/**
	 * Draws the application-wide figures. It runs on the main thread from the timer tick and
	 * returns at once while paused; an exception anywhere is logged and the rest of that refresh
	 * is skipped.
	 */
	public final void updateDisplay() {
		try {
			if (!paused) {
				double summPodach;

				// The compensation row appears only when amount, base and rate are all nonzero.
				if (app.compensationAmount != 0 && app.compensationBase != 0 && app.compensationRate != 0) {
					textcompensation.setText(String.valueOf(app.formatPrice(app.compensationAmount)));
					compensationLayout.setVisibility(View.VISIBLE);
				} else {
					compensationLayout.setVisibility(View.GONE);
				}
				// The headline total comes from getCurrentPrice(true, false) through formatPrice,
				// while the rate cells below show raw values without formatting.
				priceTotalText.setText(String.valueOf(app.formatPrice(app.getCurrentPrice(true, false))));
				priceText.setText(String.valueOf(app.formatPrice(app.tarifMinim)));
				rateHourText.setText(String.valueOf(app.tarifForHour));
				rateMinuteText.setText(String.valueOf(app.tarifMinWait));
				rateKmText.setText(String.valueOf(app.tarifForKm));
				rateWaitText.setText(String.valueOf(app.podacha));
				rateFactorText.setText(String.valueOf(app.predzakaz));

				// Both tax checks always run, the fixedTax one last, so the text left on screen is
				// fixedTax when it is nonzero and otherwise the rounded defaultTax. taxLayout is
				// set GONE when taxRate is not positive or fixedTax is 0, and no branch here sets
				// it visible again.
				if (app.taxRate > 0) {
					taxAmountText.setText(String.valueOf(app.taxAmount));
				} else {
					double tempnal = app.round(app.defaultTax, 1);
					taxAmountText.setText(String.valueOf(tempnal));
					taxLayout.setVisibility(View.GONE);
				}
				if (app.fixedTax == 0) {
					double tempnal = app.round(app.defaultTax, 1);
					taxAmountText.setText(String.valueOf(tempnal));
					taxLayout.setVisibility(View.GONE);
				} else {
					taxAmountText.setText(String.valueOf(app.fixedTax));
				}

				// Worked example: timeSumProstoi 600000 gives 600 s. With freeWaitTime 180 and
				// subtractFreeWait 1 this becomes 420 s, which is still at least 180, so 7 minutes are
				// charged. In any other mode all 10 minutes are charged. With 300 s in mode 1 the
				// result is 120 s, below 180, so the wait costs 0.
				double wSecAll = app.timesumProstoi / 1000.0;
				if (app.subtractFreeWait == 1) {
					wSecAll -= app.freeWaitTime;
				}
				double priceSumWait = 0d;
				// Continuing the 420 s case at tarifMinWait 10 gives 420 / 60 * 10 = 70. The
				// threshold is checked after the subtraction, so mode 1 charges nothing until raw
				// idle time reaches twice freeWaitTime.
				if (wSecAll >= app.freeWaitTime) {
					// Waiting is priced with tarifMinWait, not with podacha, which is only
					// displayed in the tariff block.
					priceSumWait = (wSecAll / 60) * app.tarifMinWait;
				}
				// Milliseconds to hours, e.g. 1800000 ms is 0.5 h, and at tarifForHour 300 that gives
				// 150.
				double priceSumTime = (app.rideTimeMs / 3600000d) * app.tarifForHour;
				// The summary is traffic, paid wait, shift and ride time, rounded to one decimal.
				// Unlike priceTotalText, it does not come from getCurrentPrice.
				summPodach = app.priceT + priceSumWait + app.priceShiftPredz + priceSumTime;
				// Worked total: priceT 100, wait 70, shift 50 and ride-time 150 give 370, which is
				// then passed to app.round with precision 1.
				totalText.setText(String.valueOf(app.round(summPodach, 1)));
				// Math.round gives whole units here, so 49.6 shows as 50.
				shiftSumText.setText(String.valueOf(Math.round(app.priceShiftPredz)));
				// The debug-only shiftTimeText turns the shift amount into seconds at the
				// per-minute rate: 50 / (10 / 60.0) = 300.
				if (app.priceShiftPredz > 0) {
					if(app.debugMode)
					{shiftTimeText.setVisibility(View.VISIBLE);shiftTimeText.setText(String.valueOf(Math.round(app.priceShiftPredz/(app.tarifMinWait/60.0))));}
					else{shiftTimeText.setVisibility(View.GONE);}
					// priceShiftPredz / tarifMinWait turns the shift amount back into minutes. For example,
					// priceShiftPredz 50 at tarifMinWait 10 is 5 minutes, and added to 420 s of wait (7
					// minutes) this shows 12.
					travelMinutesText.setText(String.valueOf(Math.round(((wSecAll / 60.0) + ((app.priceShiftPredz) / (app.tarifMinWait))))));
				} else {
					if(app.debugMode)
					{shiftTimeText.setVisibility(View.VISIBLE);shiftTimeText.setText(String.valueOf(0));}
					else{shiftTimeText.setVisibility(View.GONE);}
					// With no shift amount the travel minutes are only the chargeable wait,
					// rounded; 420 s shows 7.
					travelMinutesText.setText(String.valueOf(Math.round(wSecAll / 60.0)));
				}

				// Metres to kilometres: 12345 becomes 12.345, which is rounded with precision 2,
				// passed through convertDistance and rounded again before display.
				double tempovr = app.round((app.distanceSummApp / 1000.0), 2);
				distanceKmText.setText(String.valueOf(app.round(app.convertDistance(tempovr), 2)));

				double tempovr2 = app.round((app.priceZones), 2);
				priceZonesText.setText(String.valueOf(tempovr2));
                
				// lastMoveMs is divided by 60000, so 180000 shows 3; the next cell shows
				// pathMeters in kilometres, so 2500 shows 2.5.
				waitMinutesText.setText(String.valueOf(app.lastMoveMs / 60000));
				waitSecondsText.setText(String.valueOf(app.round((app.pathMeters) / 1000.0, 1)));
                
				pauseCountText.setText(String.valueOf(app.pauseCount));
				stopCountText.setText(String.valueOf(Math.round(app.stopCount)));

				// The distance block is hidden only when showDistanceFlag is 0 and debugMode is
				// off. Its own catch keeps a failure here from skipping the updates after it.
				try {
					if (showDistanceFlag == 0 && !app.debugMode) {
						distanceInWayLayout.setVisibility(View.GONE);
					} else {
						distanceInWayLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					app.logException(e);
				}

				
				// The tariff block is hidden only when hideTariff is 1 outside debug mode; debug
				// mode always shows it.
				if(app.hideTariff==1&&!app.debugMode)
				{
					tariffLayout.setVisibility(View.GONE);
				}else
				{
					tariffLayout.setVisibility(View.VISIBLE);
				}
				// Debug mode shows all the diagnostic views together. Only some of them get new
				// text in this method; the others keep their current text.
				if(app.debugMode)
				{
					extraOneText.setVisibility(View.VISIBLE);
					extraTwoText.setVisibility(View.VISIBLE);
					percentOneText.setVisibility(View.VISIBLE);
					percentTwoText.setVisibility(View.VISIBLE);
					speedText.setVisibility(View.VISIBLE);
					pauseSecondsText.setVisibility(View.VISIBLE);
					altTimeText.setVisibility(View.VISIBLE);
					zeroTimeText.setVisibility(View.VISIBLE);
					timeSecText.setVisibility(View.VISIBLE);
					waitTimeText.setVisibility(View.VISIBLE);
					
					idleTimeText.setVisibility(View.VISIBLE);
					idleTimeLabel.setVisibility(View.VISIBLE);
					shiftTimeLabel.setVisibility(View.VISIBLE);
					costCountText.setVisibility(View.VISIBLE);
					unitCountText.setVisibility(View.VISIBLE);
					driveTimeText.setVisibility(View.VISIBLE);
					inWaySecText.setVisibility(View.VISIBLE);
					trafficCountedText.setVisibility(View.VISIBLE);
					vText.setVisibility(View.VISIBLE);
					dtText.setVisibility(View.VISIBLE);
					dsText.setVisibility(View.VISIBLE);
					s1Text.setVisibility(View.VISIBLE);
					s2Text.setVisibility(View.VISIBLE);
					
					extraOneText.setText(String.valueOf(app.extraValue));
					extraTwoText.setText(String.valueOf(app.additionalValue));
					percentOneText.setText(String.valueOf(app.percentage)+"%");
					percentTwoText.setText(String.valueOf(app.secondaryPercentage)+"%");
					// The 3.6 factor turns a speed of 10 into 36 before rounding.
					speedText.setText(String.valueOf(Math.round(app.currentSpeed * 3.6)));
					// The millisecond counters are divided by 1000 to give seconds, so 65000 shows
					// 65.
					pauseSecondsText.setText(String.valueOf(Math.round(app.pauseTimeMs/1000L)));
					altTimeText.setText(String.valueOf(Math.round(app.altTimeMs/1000L)));
					zeroTimeText.setText(String.valueOf(Math.round(app.zeroTimeMs/1000L)));
					timeSecText.setText(String.valueOf(Math.round((app.trackTimeMs/1000.0))));
					waitTimeText.setText(String.valueOf(Math.round((app.waitTimeMs/1000L))));
					
					
					idleTimeText.setText(String.valueOf(((app.timesumProstoi) / 1000)));// ПРОСТОЙ
					
					
				}
				else
				{
					// Outside debug mode every diagnostic view is GONE, so they take no layout
					// space.
					extraOneText.setVisibility(View.GONE);
					extraTwoText.setVisibility(View.GONE);
					percentOneText.setVisibility(View.GONE);
					percentTwoText.setVisibility(View.GONE);
					speedText.setVisibility(View.GONE);
					pauseSecondsText.setVisibility(View.GONE);
					altTimeText.setVisibility(View.GONE);
					zeroTimeText.setVisibility(View.GONE);
					timeSecText.setVisibility(View.GONE);
					waitTimeText.setVisibility(View.GONE);
					
					idleTimeText.setVisibility(View.GONE);// ПРОСТОЙ
					idleTimeLabel.setVisibility(View.GONE);
					shiftTimeLabel.setVisibility(View.GONE);
					costCountText.setVisibility(View.GONE);
					unitCountText.setVisibility(View.GONE);
					driveTimeText.setVisibility(View.GONE);
					inWaySecText.setVisibility(View.GONE);
					trafficCountedText.setVisibility(View.GONE);
					vText.setVisibility(View.GONE);
					dtText.setVisibility(View.GONE);
					dsText.setVisibility(View.GONE);
					s1Text.setVisibility(View.GONE);
					s2Text.setVisibility(View.GONE);
				}
				// The traffic, idle and urgency sums are rounded to whole units, while the SMS and
				// stability figures keep one decimal through app.round.
				trafficSumText.setText(String.valueOf(Math.round(app.priceT)));
                
				// This shows the same priceSumWait that went into the total above, so the summary
				// and this breakdown agree.
				idleSumText.setText(String.valueOf(Math.round(priceSumWait)));
				urgencySumText.setText(String.valueOf(Math.round(app.urgencySum)));
                
				smsSumText.setText(String.valueOf(app.round(app.zaSMS, 1)));
				stabilityText.setText(String.valueOf(app.round(app.neustoika, 1)));// NEUSTOIKA
			}
		} catch (Exception ex){app.logException(ex);}
	}

	/**
	 * Same layout as updateDisplay, but prices, rates and distances come from orderCalculator. Idle
	 * time, free-wait settings, zone price and the debug figures still come from app. The null
	 * check is repeated here because the method can also be called directly.
	 */
	public final void updateDisplayFromOrder() {
		try {
			if (!paused) {
				// When orderCalculator is null nothing is redrawn at all; the tick instead falls
				// back to updateDisplay in that case.
				if (app.additionService.orderCalculator != null) {
					double summPodach;

					if ((app.compensationAmount != 0 && app.compensationBase != 0 && app.compensationRate != 0)) {
						textcompensation.setText(String.valueOf(app.formatPrice(app.compensationAmount)));
						compensationLayout.setVisibility(View.VISIBLE);
					} else {
						compensationLayout.setVisibility(View.GONE);
					}
					// The total uses calcPrice on the calculator, with the same two flags that
					// updateDisplay passes to getCurrentPrice.
					priceTotalText.setText(String.valueOf(app.formatPrice(app.additionService.orderCalculator.calcPrice(true, false))));
					priceText.setText(String.valueOf(app.formatPrice(app.additionService.orderCalculator.tarifMinim)));
					rateHourText.setText(String.valueOf(app.additionService.orderCalculator.tarifForHour));
					rateMinuteText.setText(String.valueOf(app.additionService.orderCalculator.tarifMinWait));
					rateKmText.setText(String.valueOf(app.additionService.orderCalculator.tarifForKm));
					rateWaitText.setText(String.valueOf(app.additionService.orderCalculator.podacha));
					// In this mode the rate-factor cell is always 0.0; no calculator field is read
					// for it.
					rateFactorText.setText(String.valueOf(0.0));
					// The tax display works exactly as in updateDisplay and still reads app, not
					// the calculator.
					if (app.taxRate > 0) {
						taxAmountText.setText(String.valueOf(app.taxAmount));
					} else {
						double tempnal = app.round(app.defaultTax, 1);
						taxAmountText.setText(String.valueOf(tempnal));
						taxLayout.setVisibility(View.GONE);
					}
					if (app.fixedTax == 0) {
						double tempnal = app.round(app.defaultTax, 1);
						taxAmountText.setText(String.valueOf(tempnal));
						taxLayout.setVisibility(View.GONE);
					} else {
						taxAmountText.setText(String.valueOf(app.fixedTax));
					}

					double wSecAll = app.timesumProstoi / 1000.0;
					if (app.subtractFreeWait == 1) {
						wSecAll -= app.freeWaitTime;
					}
					// The wait charge uses the calculator's tarifMinWait, while idle time and the
					// free-wait rules still come from app. For example, 420 s of chargeable wait
					// at a rate of 12 costs 84.
					double priceSumWait = 0d;
					if (wSecAll >= app.freeWaitTime) {
						priceSumWait = (wSecAll / 60) * app.additionService.orderCalculator.tarifMinWait;
					}
					double priceSumTime = (app.rideTimeMs / 3600000d) * app.additionService.orderCalculator.tarifForHour;
					// This adds the calculator's priceT and priceShiftPredz to the wait and
					// ride-time charges; the ride time itself is still app.rideTimeMs.
					summPodach = app.additionService.orderCalculator.priceT + priceSumWait + app.additionService.orderCalculator.priceShiftPredz + priceSumTime;
					totalText.setText(String.valueOf(app.round(summPodach, 1)));
					shiftSumText.setText(String.valueOf(Math.round(app.additionService.orderCalculator.priceShiftPredz)));
					if (app.additionService.orderCalculator.priceShiftPredz > 0) {
						if(app.debugMode)
						{shiftTimeText.setVisibility(View.VISIBLE);shiftTimeText.setText(String.valueOf(Math.round(app.additionService.orderCalculator.priceShiftPredz/(app.additionService.orderCalculator.tarifMinWait/60.0))));}
						else{shiftTimeText.setVisibility(View.GONE);}
						travelMinutesText.setText(String.valueOf(Math.round(((wSecAll / 60.0) + ((app.additionService.orderCalculator.priceShiftPredz) / (app.additionService.orderCalculator.tarifMinWait))))));
					} else {
						if(app.debugMode)
						{shiftTimeText.setVisibility(View.VISIBLE);shiftTimeText.setText(String.valueOf(0));}
						else{shiftTimeText.setVisibility(View.GONE);}
						travelMinutesText.setText(String.valueOf(Math.round(wSecAll / 60.0)));
					}
					
					// Distance comes from the calculator's distanceSumm and is converted the same
					// way as in updateDisplay.
					double tempovr = app.round((app.additionService.orderCalculator.distanceSumm / 1000.0), 2);
					distanceKmText.setText(String.valueOf(app.round(app.convertDistance(tempovr), 2)));

					double tempovr2 = app.round((app.priceZones), 2);
					priceZonesText.setText(String.valueOf(tempovr2));
					// Here the minutes come from the calculator's timeSumm, not app.lastMoveMs;
					// 240000 shows 4.
					waitMinutesText.setText(String.valueOf(app.additionService.orderCalculator.timeSumm / 60000));
					waitSecondsText.setText(String.valueOf(app.round((app.pathMeters / 1000.0), 1)));
					
					pauseCountText.setText(String.valueOf(app.pauseCount));
					stopCountText.setText(String.valueOf(Math.round(app.stopCount)));

					try {
						if (showDistanceFlag == 0 && !app.debugMode) {
							distanceInWayLayout.setVisibility(View.GONE);
						} else {
							distanceInWayLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						app.logException(e);
					}

					
					if(app.hideTariff==1&&!app.debugMode)
					{
						tariffLayout.setVisibility(View.GONE);
					}else
					{
						tariffLayout.setVisibility(View.VISIBLE);
					}
					if(app.debugMode)
					{
						extraOneText.setVisibility(View.VISIBLE);
						extraTwoText.setVisibility(View.VISIBLE);
						percentOneText.setVisibility(View.VISIBLE);
						percentTwoText.setVisibility(View.VISIBLE);
						speedText.setVisibility(View.VISIBLE);
						pauseSecondsText.setVisibility(View.VISIBLE);
						altTimeText.setVisibility(View.VISIBLE);
						zeroTimeText.setVisibility(View.VISIBLE);
						timeSecText.setVisibility(View.VISIBLE);
						waitTimeText.setVisibility(View.VISIBLE);
						idleTimeText.setVisibility(View.VISIBLE);
						idleTimeLabel.setVisibility(View.VISIBLE);
						shiftTimeLabel.setVisibility(View.VISIBLE);
						costCountText.setVisibility(View.VISIBLE);
						unitCountText.setVisibility(View.VISIBLE);
						driveTimeText.setVisibility(View.VISIBLE);
						inWaySecText.setVisibility(View.VISIBLE);
						trafficCountedText.setVisibility(View.VISIBLE);
						vText.setVisibility(View.VISIBLE);
						dtText.setVisibility(View.VISIBLE);
						dsText.setVisibility(View.VISIBLE);
						s1Text.setVisibility(View.VISIBLE);
						s2Text.setVisibility(View.VISIBLE);
						
						extraOneText.setText(String.valueOf(app.extraValue));
						extraTwoText.setText(String.valueOf(app.additionalValue));
						percentOneText.setText(String.valueOf(app.percentage)+"%");
						percentTwoText.setText(String.valueOf(app.secondaryPercentage)+"%");
						speedText.setText(String.valueOf(Math.round(app.currentSpeed * 3.6)));
						pauseSecondsText.setText(String.valueOf(Math.round(app.pauseTimeMs/1000L)));
						altTimeText.setText(String.valueOf(Math.round(app.altTimeMs/1000L)));
						zeroTimeText.setText(String.valueOf(Math.round(app.zeroTimeMs/1000L)));
						timeSecText.setText(String.valueOf(Math.round((app.trackTimeMs/1000.0))));
						waitTimeText.setText(String.valueOf(Math.round((app.waitTimeMs/1000L))));
						idleTimeText.setText(String.valueOf(((app.timesumProstoi) / 1000)));
					}
					else
					{
						extraOneText.setVisibility(View.GONE);
						extraTwoText.setVisibility(View.GONE);
						percentOneText.setVisibility(View.GONE);
						percentTwoText.setVisibility(View.GONE);
						speedText.setVisibility(View.GONE);
						pauseSecondsText.setVisibility(View.GONE);
						altTimeText.setVisibility(View.GONE);
						zeroTimeText.setVisibility(View.GONE);
						timeSecText.setVisibility(View.GONE);
						waitTimeText.setVisibility(View.GONE);
						idleTimeText.setVisibility(View.GONE);
						
						idleTimeLabel.setVisibility(View.GONE);
						shiftTimeLabel.setVisibility(View.GONE);
						costCountText.setVisibility(View.GONE);
						unitCountText.setVisibility(View.GONE);
						driveTimeText.setVisibility(View.GONE);
						inWaySecText.setVisibility(View.GONE);
						trafficCountedText.setVisibility(View.GONE);
						vText.setVisibility(View.GONE);
						dtText.setVisibility(View.GONE);
						dsText.setVisibility(View.GONE);
						s1Text.setVisibility(View.GONE);
						s2Text.setVisibility(View.GONE);
					}
					// The traffic sum comes from the calculator's priceT; the urgency sum on the
					// next line still comes from app.
					trafficSumText.setText(String.valueOf(Math.round(app.additionService.orderCalculator.priceT)));
					idleSumText.setText(String.valueOf(Math.round(priceSumWait)));
					urgencySumText.setText(String.valueOf(Math.round(app.urgencySum)));
					// The SMS figure is read from showZaSMS here, whereas updateDisplay uses
					// app.zaSMS.
					smsSumText.setText(String.valueOf(app.round(app.additionService.orderCalculator.showZaSMS, 1)));
					stabilityText.setText(String.valueOf(app.round(app.additionService.orderCalculator.neustoika, 1)));// NEUSTOIKA
				}
			}
		} catch (Exception ex) {app.logException(ex);}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// setContentView must come before the findViewById calls below, or they return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxometr);
		try {
			app = (OsmandApplication) getApplication();
			// Stores this instance on the application object so it holds a reference to the
			// visible meter screen.
			app.taxometrActivity=this;

		startButton = findViewById(R.id.start_taxometr);
		tariffLayout = findViewById(R.id.LinearLayoutTarif);
		distanceInWayLayout = findViewById(R.id.rasstVPuti);
		travelMinutesText = findViewById(R.id.textView1);
		waitMinutesText = findViewById(R.id.textView2);
		distanceKmText = findViewById(R.id.textView3);
		taxAmountText = findViewById(R.id.textView10);
		totalText = findViewById(R.id.textView9);
		priceTotalText = findViewById(R.id.textView11);
        textcompensation = findViewById(R.id.textViewKompensacia);
        compensationLayout = findViewById(R.id.RelativeLayoutKompensacia);
		TextView taxView = (TextView) findViewById(R.id.textViewTax);
		taxLayout = findViewById(R.id.RelativeLayoutTax);
		priceText = findViewById(R.id.textView5);

		rateHourText = findViewById(R.id.textView6);
		rateMinuteText = findViewById(R.id.textView7);
		rateKmText = findViewById(R.id.textView8);
		rateWaitText = findViewById(R.id.textView12);
		rateFactorText = findViewById(R.id.textView13);
		
		percentOneText = findViewById(R.id.textView14);
		percentTwoText = findViewById(R.id.textView18);
		trafficSumText = findViewById(R.id.summProbki);
		shiftSumText = findViewById(R.id.summShift);
		idleSumText = findViewById(R.id.summProstoi);
		idleTimeText = findViewById(R.id.timeProstoi);
		shiftTimeText = findViewById(R.id.timeShift);
		waitSecondsText = findViewById(R.id.textView15);
		pauseCountText = findViewById(R.id.textView16);
        stopCountText = findViewById(R.id.textView17);
        pauseSecondsText = findViewById(R.id.textView19);
		altTimeText  = findViewById(R.id.textView22);
		zeroTimeText  = findViewById(R.id.textView20);
		timeSecText  = findViewById(R.id.textView21);
		waitTimeText  = findViewById(R.id.textView23);
		speedText = findViewById(R.id.textView24);
		extraOneText  = findViewById(R.id.textView25);
		extraTwoText  = findViewById(R.id.textView26);
		urgencySumText = findViewById(R.id.summaSrochnost);
		smsSumText = findViewById(R.id.summaSMS);
		stabilityText  = findViewById(R.id.neustoika);
		idleTimeLabel = findViewById(R.id.tvtimeProstoi);
        shiftTimeLabel = findViewById(R.id.tvtimeShift);
		costCountText = findViewById(R.id.timeSkolkoStoim);
		unitCountText = findViewById(R.id.timeSkolkoEdim);
		driveTimeText = findViewById(R.id.timeVipriga);
		inWaySecText = findViewById(R.id.timeInWaySec);
		trafficCountedText = findViewById(R.id.timeSchitaemProbku);
		vText = findViewById(R.id.V);
		dtText = findViewById(R.id.dt);
		dsText = findViewById(R.id.ds);
		s1Text = findViewById(R.id.S1);
		s2Text = findViewById(R.id.S2);
		
		priceZonesText = findViewById(R.id.priceZones);
		TextView LabelZaMinOjidan = findViewById(R.id.LabelZaMinOjidan);
		TextView LabelZaKm = findViewById(R.id.LabelZaKm);
		TextView LabelZaChas = findViewById(R.id.LabelZaChas);
		TextView LableShtrafSKlienta = findViewById(R.id.LableShtrafSKlienta);
		TextView LabelZaMinStoimost = findViewById(R.id.LabelZaMinStoimost);
		TextView LabelZaPodachu = findViewById(R.id.LabelZaPodachu);
		TextView LabelZaPredv = findViewById(R.id.LabelZaPredv);

		app.getLocalizedString(R.string.the_cost_of_the_trip);
		// Each tariff label is set to its localized text followed by app.currency in parentheses.
		LableShtrafSKlienta.setText(app.getLocalizedString(R.string.penalty_to_the_client)+" ("+app.currency+")");
		LabelZaMinOjidan.setText(app.getLocalizedString(R.string.for_minute_waiting)+" ("+app.currency+")");
		LabelZaKm.setText(app.getLocalizedString(R.string.for_km)+" ("+app.currency+")");
		LabelZaChas.setText(app.getLocalizedString(R.string.in_a_hour)+" ("+app.currency+")");
		LabelZaMinStoimost.setText(app.getLocalizedString(R.string.minimal_coast)+" ("+app.currency+")");
		LabelZaPodachu.setText(app.getLocalizedString(R.string.for_filing_a_car)+" ("+app.currency+")");
		LabelZaPredv.setText(app.getLocalizedString(R.string.for_predv)+" ("+app.currency+")");
		LinearLayout ll = findViewById(R.id.LinearLayoutTaxometr);
		// A long press sends an SOS to app.sosTarget only when the allow_long_press_sos setting is
		// 1 and isSosAllowed() returns true. Returning true in that case consumes the press;
		// otherwise false lets normal handling continue.
		ll.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
    			boolean passed = false;
				if(app.getIntSetting("allow_long_press_sos")==1){
					if(app.isSosAllowed()) {
						app.sendSos(app.sosTarget);
						passed = true;
					}
				}
				return passed;
			}
		});

		// These display settings are read only here, so a changed setting takes effect only when
		// the activity is created again.
		showDistanceFlag = app.getIntSetting("pokazivat_voditelu_rasstoyanie_v_puti");
		// This Timer is never scheduled itself; restartTimer replaces it with a fresh one before
		// scheduling.
		timer = new Timer();
		showPriceOnOneTab = app.getIntSetting("show_taxometr_price_on_one_tab");

		}catch (Exception ex)	{
			app.logException(ex);
		}
	}

	/**
	 * Builds the initial menu. onPrepareOptionsMenu below rebuilds it before each showing, so the
	 * label of item 101 follows changes to taxometrState.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		buildOptionsMenu(menu);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		buildOptionsMenu(menu);
		return true;
	}
	
	/**
	 * The signature (public, void, one View argument) is the form Android's android:onClick
	 * attribute requires. startCalculation runs on a new plain thread so the click returns at
	 * once; while an order is active, only the alert is shown.
	 */
	public void startCalculationOnClick(View v) {
		if (!app.orderActive) {
			new Thread() {
				public void run() {
					app.startCalculation();
				}
			}.start();

			app.writeLog("нажал кнопку меню на вкладке таксометра Старт расчёт");
		} else {
			app.showAlert(this, app.getLocalizedString(R.string.attention),app.getLocalizedString(R.string.first_stop_the_order));
		}
	}


	@Override
	public final void onResume() {
		super.onResume();
		// paused is cleared before restartTimer so that the first tick, which is scheduled with
		// zero delay, actually draws.
		paused = false;

		try {
			
			// The start button is re-evaluated only while buttonsOnScreen contains this marker.
			if (app.buttonsOnScreen.contains("taxometr tochka")) {
				updateTaxometrButton();

			}
			 // This pairs with the cancel in onPause, so the timer runs only while the activity is
			 // in the foreground.
			 restartTimer();
		} catch (Exception ex) {app.logException(ex);}
	}
	@Override
	public final void onPause() {
		super.onPause();
		// paused is set before cancelling, so a tick already queued on handler finds it true and
		// draws nothing.
		paused = true;

		try {
			// The timer is only cancelled here; restartTimer creates new timer objects on the next
			// resume.
			if (timerTask != null) {
				timerTask.cancel();
				timer.cancel();
			}
		} catch (IllegalStateException e) {
		} catch (Exception ex) {
			app.logException(ex);
		}
	}
	/**
	 * The start button is visible only when single-tab price display is enabled and taxometrState is
	 * 0.
	 */
	public final void updateTaxometrButton() {
		// When called from onResume, this runs only while buttonsOnScreen contains the marker;
		// otherwise the button keeps its previous visibility.
		try {
			if (showPriceOnOneTab != 0 && app.additionService.taxometrState==0) {
				 startButton.setVisibility(View.VISIBLE);

			} else {
				 startButton.setVisibility(View.GONE);
			}
		} catch (Exception ex) {app.logException(ex);}
	}

	public void endOrderOnClick(View v) {
		// Passes straight to app.endOrder and has the same onClick-style signature as
		// startCalculationOnClick.
		app.endOrder();
	}

	
	@Override
	public final void onBackPressed() {
		// Standard back handling runs only when the launching intent carries the extra "back" set
		// to true. A missing extra counts as false, so the press goes to app.handleBack.
		if(getIntent().getBooleanExtra("back", false)) {
			super.onBackPressed();
		} else {
			app.handleBack();
		}
	}
	
}
