/*
 * Fills the same models as the "##" token parser, but from JSON text read with org.json. The IFL
 * parser merges up to four separate JSON documents, and the basic-status parser reuses it with
 * only the stats and ODU documents to choose its icons. Install parsing switches between a
 * named-flag checklist and the legacy two-bit packed checkmarks, based on the SNOREModemManager
 * singleton's isLegacyPnP. getX lookups throw JSONException when a key is missing or has the wrong
 * type, while optX lookups fall back to NaN for doubles and "" for strings.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.manager.SNOREModemManager;
import com.valnovia.mite.android.model.CheckMarkStatus;
import com.valnovia.mite.android.model.InstallStateEnum;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInstallStatus;
import com.valnovia.mite.android.model.ModemStatusEnum;
import com.valnovia.mite.android.model.TriaStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SnoreModemPageParser {

	/**
	 * A null argument leaves its own fields untouched, except odu, whose absence sets resistance 0
	 * and telemetry "N/A". Bad JSON or a missing required key throws and discards the partly
	 * filled object. Media status and size are always "".
	 */
	public static ModemIflStatus parseModemIflStatus(final String status,
                                                   final String stats,
                                                   final String odu,
                                                   final String pnp) throws JSONException {
    ModemIflStatus modemIflStatus = new ModemIflStatus();

    if (null != status) {

      JSONObject jsonStatus = new JSONObject(status);
      modemIflStatus.setIpAddress(jsonStatus.getString("modemIpAddress"));
      modemIflStatus.setMacAddress(jsonStatus.getString("modemMacAddress"));
      modemIflStatus.setSoftwareVersion(jsonStatus.getString("modemSwVersion"));
      modemIflStatus.setHardwareVersion(jsonStatus.getString("modemHwVersion"));
      modemIflStatus.setSerialNumber(jsonStatus.getString("modemSerialNumber"));
      modemIflStatus.setPartNumber(jsonStatus.getString("partNumber"));
      modemIflStatus.setBdtVersion(jsonStatus.getString("beamDataTableVersion"));
    }

    if (null != stats) {

      JSONObject jsonStatus = new JSONObject(stats);
      ModemStatusEnum modemStatusEnum =
          ModemStatusEnum.fromInt(jsonStatus.getInt("macOpStatus"));
      // This toString text is what parseModemBasicStatus compares against "Online" and "Scanning"
      // when it picks the modem icon.
      modemIflStatus.setModemStatus(modemStatusEnum.toString());
      modemIflStatus.setTransmittedPackets(jsonStatus.getString("transmittedPackets"));
      modemIflStatus.setTransmittedBytes(jsonStatus.getString("transmittedBytes"));
      modemIflStatus.setReceivedPackets(jsonStatus.getString("receivedPackets"));
      modemIflStatus.setReceivedBytes(jsonStatus.getString("receivedBytes"));
      modemIflStatus.setOnlineTime(jsonStatus.getString("onlineTime"));
      modemIflStatus.setLossOfSyncCount(jsonStatus.getString("lossOfSyncCount"));
      modemIflStatus.setRxPower(jsonStatus.getDouble("rxPower"));
      // optDouble gives NaN when the key is absent, so a missing attenuation is stored as NaN
      // rather than 0.
      modemIflStatus.setCableAttenuationLevel(jsonStatus.optDouble("cableAttenuationLevel"));
      modemIflStatus.setIflType(jsonStatus.getString("iflType"));

      // macFlSinr is reported in tenths
      modemIflStatus.setCurrSnr(jsonStatus.getDouble("macFlSinr") / 10);

      modemIflStatus.setStatus(jsonStatus.getString("cspState"));


      // An enum value with no case here keeps resIcon at -1, and the status image is then left
      // unset.
      int resIcon = -1;
      switch (modemStatusEnum) {
      case No_Status:
        resIcon = R.drawable.modem_status_005_no_status;
        break;
      case Scanning:
        resIcon = R.drawable.modem_status_005_scanning;
        break;
      case Network_Entry:
        resIcon = R.drawable.modem_status_005_network_entry;
        break;
      case DHCP:
        resIcon = R.drawable.modem_status_005_dhcp;
        break;
      case Online:
        resIcon = R.drawable.modem_status_005_online;
        break;
      default:
        break;
      }

      if (resIcon != -1) {
        modemIflStatus.setStatusImageRes(resIcon);
      }
    }

    if (null != odu) {
      JSONObject jsonStatus = new JSONObject(odu);
      // A missing key gives NaN, and NaN divided by 1000 stays NaN; a value of 2500 is stored as
      // 2.5.
      modemIflStatus.setCableResistanceLevel(jsonStatus.optDouble("iflLinkResistance") / 1000);
      // A missing key gives "", which parseModemBasicStatus treats like any non-"Active" value,
      // showing the warning IFL icon.
      modemIflStatus.setOduTelemetry(jsonStatus.optString("telemetry"));
    } else {
      modemIflStatus.setCableResistanceLevel(0d);
      modemIflStatus.setOduTelemetry("N/A");
    }


    if(null != pnp) {
      JSONObject jsonStatus = new JSONObject(pnp);
      // Only health is optional; each of the three packet and timing keys is required and throws
      // when absent.
      modemIflStatus.setHealth(jsonStatus.optString("health"));
      modemIflStatus.setFlPacketsLostPercentage(jsonStatus.getString("flPacketsLostPercentage"));
      modemIflStatus.setRlPacketsLostPercentage(jsonStatus.getString("rlPacketsLostPercentage"));
      modemIflStatus.setLastPageLoadDuration(jsonStatus.getString("lastPageLoadDuration"));
    }

    modemIflStatus.setMediaStatus("");
    modemIflStatus.setSize("");

    return modemIflStatus;
	}

	/**
	 * Returns Ok when installState is past the ordinal of InstallStateEnum.fromInt(state), Error
	 * when it equals it, and Gone when it is below. For example, if fromInt(3) has ordinal 3, an
	 * installState of 4 gives Ok, 3 gives Error and 2 gives Gone.
	 */
	protected static int stateToCheckStatus(int installState, int state) {
		return (installState > InstallStateEnum.fromInt(state).ordinal()) ? CheckMarkStatus.Ok.ordinal() :
			(installState == InstallStateEnum.fromInt(state).ordinal() ? CheckMarkStatus.Error.ordinal() : CheckMarkStatus.Gone.ordinal());
	}

	public static ModemInstallStatus parseModemInstallStatus(final String strInstallStatus) throws JSONException {

		JSONObject jsonStatus = new JSONObject(strInstallStatus);
		final ModemInstallStatus status = new ModemInstallStatus();

		// Both the marker position and the percent read "esNoPercent", so the two always hold the
		// same value.
		status.setEsNoMarkerPos(jsonStatus.getInt("esNoPercent"));
		status.setEsNoPercent(jsonStatus.getInt("esNoPercent"));

    status.setInstallEsno(jsonStatus.getDouble("macInstallFilteredSinr"));
    status.setPeakEsno(jsonStatus.getDouble("macInstallPeakSinr"));
    status.setInstallMode(jsonStatus.getString("installMode").equals("1"));

    // Read again on every call, so a change in the manager's PnP mode affects the next page
    // parsed.
    final boolean usesSnorePnpChecklist = !SNOREModemManager.getInstance().isLegacyPnP();

    if(usesSnorePnpChecklist) {
      status.setUseSnoreChecklist(true);
      // The checklist is shown only when all six keys are present. If any one is missing, it is
      // hidden and none of the six flags is set. Each flag is true when its value is above 0.
      if(jsonStatus.has("coarsePointing") && jsonStatus.has("finePointing") &&
          jsonStatus.has("sweptPastAzPeak") && jsonStatus.has("sweptPastElPeak") &&
          jsonStatus.has("pushPullTest") && jsonStatus.has("iflTest")) {

        status.setHideChecklist(false);
        status.setCoarsePointing(jsonStatus.getInt("coarsePointing") > 0);
        status.setFinePointing(jsonStatus.getInt("finePointing") > 0);
        status.setSweptPastAzPeak(jsonStatus.getInt("sweptPastAzPeak") > 0);
        status.setSweptPastElPeak(jsonStatus.getInt("sweptPastElPeak") > 0);
        status.setPushPullTest(jsonStatus.getInt("pushPullTest") > 0);
        status.setIFLTest(jsonStatus.getInt("iflTest") > 0);

      } else {
        status.setHideChecklist(true);
      }
    }
    else { // legacy install path

      // Uses the same six two-bit slots at offsets 0 to 10 as the token parser's checkmarks. The
      // states used are 0, 1, 3, 3, 3 and 6, so slots 2, 3 and 4 always carry the same mark.
      int installState = jsonStatus.getInt("macInstallState");
      int value = 0;
      value += stateToCheckStatus(installState, 0) << 0;
      value += stateToCheckStatus(installState, 1) << 2;
      value += stateToCheckStatus(installState, 3) << 4;
      value += stateToCheckStatus(installState, 3) << 6;
      value += stateToCheckStatus(installState, 3) << 8;
      value += stateToCheckStatus(installState, 6) << 10;
      status.setInstallState(value);
    }

    // The key is required. Only an empty string falls back to the firmware-update text, whereas
    // the token parser also falls back when the token is missing.
    String pointingStatus = jsonStatus.getString("pointingStatus");
    status.setPointingStatus(pointingStatus.isEmpty() ? "Not available, please update modem firmware" :
        pointingStatus);

		return status;
	}

	/**
	 * Parses only the stats and ODU documents through parseModemIflStatus. A null oduStr still
	 * works because telemetry then becomes "N/A", which gives the warning IFL icon and, unless the
	 * modem is online, the plain tria icon.
	 */
	public static ModemBasicStatus parseModemBasicStatus(final String statusStr,
                                                              final String oduStr) throws JSONException {

    ModemIflStatus modemIflStatus = SnoreModemPageParser.parseModemIflStatus(null, statusStr, oduStr, null);

    final int modemRes;
    String modemStatus = modemIflStatus.getModemStatus();
    if (modemStatus.equals("Online")) {
      modemRes = R.drawable.surfbeam_modem_icon__good;
    } else if (modemStatus.equals("Scanning")) {
      modemRes = R.drawable.surfbeam_modem_icon_forward_link_lock;
    } else {
      modemRes = R.drawable.surfbeam_modem_icon__plain;
    }

    // Any telemetry other than "Active" ends in the warning icon, whichever later branch matches.
    final int iflRes;
    String oduTelemetry = modemIflStatus.getOduTelemetry();
    if (oduTelemetry.equals("Active")) {
      iflRes = R.drawable.ifl_icon__good;
    } else  if (oduTelemetry.equals("Inactive")) {
      iflRes =  R.drawable.ifl_icon__warning;
    } else if (modemStatus.equals("Not connected")) {
      iflRes = R.drawable.ifl_icon__warning;
    } else {
      iflRes = R.drawable.ifl_icon__warning;
    }

    final int triaRes;
    if(modemStatus.equals("Online")) {
      triaRes = R.drawable.tria_icon__good;
    } else  {
      if(oduTelemetry.equals("Active")) {
        triaRes = R.drawable.tria_icon__warning;
      } else {
        triaRes = R.drawable.tria_icon__plain;
      }
    }


    if (modemRes == -1 || iflRes == -1 || triaRes == -1) {
      return null;
    }

		ModemBasicStatus basicStatus = new ModemBasicStatus();
		basicStatus.setModemRes(modemRes);
		basicStatus.setIflRes(iflRes);
		basicStatus.setTriaRes(triaRes);
		return basicStatus;
	}

	/**
	 * All seven text keys and six boolean keys are required, and a missing or non-boolean check
	 * value throws JSONException. Each true check maps to the green check and each false one to
	 * the red exclamation.
	 */
	public static TriaStatus parseTriaStatus(final String triaStr) throws JSONException {

		JSONObject jsonStatus = new JSONObject(triaStr);
		String strTemp = jsonStatus.getString("temp");
		String strTxIFPower = jsonStatus.getString("txIFPwr");
		String strTxRFPower = jsonStatus.getString("txRFPwr");
		String strBrownOut = jsonStatus.getString("brownOut");
		String strBlueOut = jsonStatus.getString("blueOut");
		String strFirmWareVersion = jsonStatus.getString("fwVersion");
		String strSerialNumber = jsonStatus.getString("serialNumber");

    int bullfrogVGChecked = jsonStatus.getBoolean("bullfrogVgCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;
    int cableResistanceChkResId = jsonStatus.getBoolean("cableResistanceCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;
    int watchDogTimerChkResId = jsonStatus.getBoolean("watchdogTimerCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;
    int microprocessorBitChkResId = jsonStatus.getBoolean("microprocessorBitCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;
    int txPllChkResId = jsonStatus.getBoolean("txPllCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;
    int rxPllChkResId = jsonStatus.getBoolean("rxPllCheck") ?
        R.drawable.green_check_small : R.drawable.red_exclamation_small;

    final TriaStatus status = new TriaStatus();
		status.setTriaTemp(strTemp);
		status.setTriaTxIFPower(strTxIFPower);
		status.setTriaTxRFPower(strTxRFPower);
		status.setTriaBrownOut(strBrownOut);
		status.setTriaBlueOut(strBlueOut);
		status.setTriaFirmwareVersion(strFirmWareVersion);
		status.setTriaSerialNumber(strSerialNumber);
		status.setBullfrogVGCheck(bullfrogVGChecked);
    status.setCableResistanceCheck(cableResistanceChkResId);
    status.setWatchdogTimerCheck(watchDogTimerChkResId);
    status.setMicroprocessorBITCheck(microprocessorBitChkResId);
    status.setTxPLLCheck(txPllChkResId);
    status.setRxPLLCheck(rxPllChkResId);
    // No key is read for the temperature check; it is always the red exclamation.
    status.setTempCheck(R.drawable.red_exclamation_small);
		return status;
	}
}
