/*
 * Reads "##"-delimited modem status pages into model objects by fixed token position. Every field
 * goes through valueAt, which trims each token and turns a missing or blank one into null. Numbers
 * then pass through parseInteger or parseDouble, which turn null or bad text into 0, so a short or
 * malformed page gives nulls and zeros instead of exceptions; a null page string still throws on
 * split. Install test results are packed two bits per test into one int, and image-path tokens are
 * mapped to drawable resource ids by file name. All methods are static and share no state, so
 * there is no required call order.
 */
package com.valnovia.mite.android.manager.support;

import android.text.Html;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.model.CheckMarkStatus;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInstallStatus;
import com.valnovia.mite.android.model.TriaStatus;

/**
 * Parses the "##"-separated status pages of the modem.
 */
public class ModemPageParser {
  /**
   * Gives 0 for null, blank or unparsable text, so a missing reading looks the same as a real 0.0;
   * Double.parseDouble ignores surrounding whitespace itself.
   */
  public static double parseDouble(String strDouble) {
    if (strDouble == null || strDouble.trim().isEmpty()) {
      return 0;
    }

    try {
      return Double.parseDouble(strDouble);
    } catch (NumberFormatException nFE) {
      return 0;
    }
  }

  /**
   * Integer.parseInt does not trim, so " 5" hits the catch and gives 0, as does a value beyond int
   * range; values taken from valueAt are already trimmed.
   */
  public static int parseInteger(String strInt) {
    if (strInt == null || strInt.trim().isEmpty()) {
      return 0;
    }

    try {
      return Integer.parseInt(strInt);
    } catch (NumberFormatException nFE) {
      return 0;
    }
  }

  /**
   * strInstallStatus must be non-null because split is called on it directly; any token beyond the
   * page's length reads as null and becomes 0, false or the fallback text below.
   */
  public static ModemInstallStatus parseFullModemInstallStatus(String strInstallStatus) {
    String[] tokens = strInstallStatus.split("##");

    ModemInstallStatus status = new ModemInstallStatus();

    //Esno
    status.setEsNoMarkerPos(parseInteger(valueAt(tokens, 3)));
    status.setEsNoPercent(parseInteger(valueAt(tokens, 4)));

    //Esno values
    status.setInstallEsno(parseDouble(valueAt(tokens, 5)));
    status.setPeakEsno(parseDouble(valueAt(tokens, 6)));

    //Install mode
    status.setInstallMode("1".equals(valueAt(tokens, 7)));

    //test checkmarks, two bits per test
    int currentTest = parseInteger(valueAt(tokens, 16));
    // Six tests each take a two-bit CheckMarkStatus ordinal at bit offsets 0, 2, 4, 6, 8 and 10.
    // Adding acts as packing only while every ordinal is below 4; a larger one would spill into
    // the next test's bits.
    int value = 0;
    value += fileNameToInteger(valueAt(tokens, 19), currentTest, 0) << 0;
    value += fileNameToInteger(valueAt(tokens, 20), currentTest, 1) << 2;
    // Test slot 2 comes from token 28 rather than the next token in sequence, so the shift, not
    // the token index, decides which slot a token fills.
    value += fileNameToInteger(valueAt(tokens, 28), currentTest, 2) << 4;
    value += fileNameToInteger(valueAt(tokens, 21), currentTest, 3) << 6;
    value += fileNameToInteger(valueAt(tokens, 22), currentTest, 4) << 8;
    value += fileNameToInteger(valueAt(tokens, 23), currentTest, 5) << 10;
    status.setInstallState(value);

    //Pointing status
    String pointingStatus = valueAt(tokens, 31);
    // valueAt gives null both for a page shorter than 32 tokens and for a blank token 31, and
    // either case shows the firmware-update text.
    status.setPointingStatus(pointingStatus == null ?
        "Not available, please update modem firmware"
        : pointingStatus);

    return status;
  }

  /**
   * Decides one test's mark in this order: no image gives Gone, a test index above currentTest
   * gives Gone, the exact exclamation path gives Error, and any other image gives Ok. For example,
   * with currentTest 3, test 4 is Gone whatever its image, and test 2 with "images/other.png" is
   * Ok. The comparison is exact and includes the "images/" prefix.
   */
  public static int fileNameToInteger(String fileName, int currentTest, int test) {
    if (fileName == null) {
      return CheckMarkStatus.Gone.ordinal();
    }

    if (currentTest < test) {
      return CheckMarkStatus.Gone.ordinal();
    }

    if (fileName.equals("images/exclamation_small_002.png")) {
      return CheckMarkStatus.Error.ordinal();
    }

    return CheckMarkStatus.Ok.ordinal();
  }

  /**
   * Token 7 is compared untrimmed, unlike valueAt, so " 1" reads as false. A page too short to
   * reach token 7 gives null.
   */
  public static Boolean parseModemInstallStatus(String strInstallStatus) {
    // String.split drops trailing empty tokens, so a page whose token 7 and every later token are
    // empty comes out too short and gives null rather than false.
    String[] tokens = strInstallStatus.split("##");

    // A length above 7 means index 7 exists; a page of exactly 8 tokens is the shortest that gives
    // a Boolean.
    if (tokens != null && tokens.length > 7) {
      return "1".equals(tokens[7]);
    } else {
      return null;
    }
  }

  /**
   * The page is trimmed before splitting so surrounding whitespace doesn't end up in the first or
   * last token. Icons come from modem status (token 4) and ODU telemetry (token 18); a missing or
   * blank token matches no state.
   */
  public static ModemBasicStatus parseModemBasicStatus(
      String strIflStatus) {
    String[] tokens = strIflStatus.trim().split("##");
    int modemRes;
    String modemStatus = valueAt(tokens, 4);
    if ("Online".equals(modemStatus)) {
      modemRes = R.drawable.surfbeam_modem_icon__good;
    } else if ("Scanning".equals(modemStatus)) {
      modemRes = R.drawable.surfbeam_modem_icon_forward_link_lock;
    } else {
      modemRes = R.drawable.surfbeam_modem_icon__plain;
    }

    // Any telemetry value other than "Active", including a missing one, ends in the warning icon
    // whichever inner branch matches.
    int iflRes;
    String oduTelemetry = valueAt(tokens, 18);
    if ("Active".equals(oduTelemetry)) {
      iflRes = R.drawable.ifl_icon__good;
    } else {
      if ("Inactive".equals(oduTelemetry)) {
        iflRes = R.drawable.ifl_icon__warning;
      } else if ("Not connected".equals(oduTelemetry)) {
        iflRes = R.drawable.ifl_icon__warning;
      } else {
        iflRes = R.drawable.ifl_icon__warning;
      }
    }

    // Example: modem "Scanning" with telemetry "Active" gives the warning icon, and "Scanning"
    // with telemetry missing gives the plain icon.
    int triaRes;
    if ("Online".equals(modemStatus)) {
      triaRes = R.drawable.tria_icon__good;
    } else {
      if("Active".equals(oduTelemetry)) {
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
   * Text fields keep the trimmed token or null, and numeric fields become 0 when their token is
   * missing. Tokens 12, 15, 17, 20, 24, 25, 31 to 39, and 41 to 43 are never read.
   */
  public static ModemIflStatus parseModemIflStatus(String strIflStatus) {
    String[] tokens = strIflStatus.split("##");

    ModemIflStatus status = new ModemIflStatus();
    status.setIpAddress(valueAt(tokens, 0));
    status.setMacAddress(valueAt(tokens, 1));

    status.setSoftwareVersion(valueAt(tokens, 2));
    status.setHardwareVersion(valueAt(tokens, 3));
    status.setModemStatus(valueAt(tokens, 4));
    status.setTransmittedPackets(valueAt(tokens, 5));
    status.setTransmittedBytes(valueAt(tokens, 6));
    status.setReceivedPackets(valueAt(tokens, 7));
    status.setReceivedBytes(valueAt(tokens, 8));
    status.setOnlineTime(valueAt(tokens, 9));

    status.setLossOfSyncCount(valueAt(tokens, 10));

    status.setCurrSnr(parseDouble(valueAt(tokens, 11)));

    status.setSerialNumber(valueAt(tokens, 13));

    status.setRxPower(parseDouble(valueAt(tokens, 14)));

    status.setCableResistanceLevel(parseDouble(valueAt(tokens, 16)));

    status.setOduTelemetry(valueAt(tokens, 18));

    status.setCableAttenuationLevel(parseDouble(valueAt(tokens, 19)));

    status.setIflType(valueAt(tokens, 21));

    status.setPartNumber(valueAt(tokens, 22));

    // status image path, matched by file name after the "images/" prefix
    String strImage = valueAt(tokens, 23);
    // The token is expected to start with the seven-character "images/" prefix; a non-null token
    // shorter than that makes substring throw StringIndexOutOfBoundsException.
    if (strImage != null) {
      strImage = strImage.substring("images/".length());
      int resIcon = -1;
      // indexOf finds the file name anywhere in the remaining path, so extra leading folders still
      // match. A name that matches none of these leaves resIcon at -1, and the status image is
      // then never set.
      if (strImage.indexOf("Modem_Status_005_DHCP.png") != -1) {
        resIcon = R.drawable.modem_status_005_dhcp;
      } else if (strImage.indexOf("Modem_Status_005_Network_Entry.png") != -1) {
        resIcon = R.drawable.modem_status_005_network_entry;
      } else if (strImage.indexOf("Modem_Status_005_No_Status.png") != -1) {
        resIcon = R.drawable.modem_status_005_no_status;
      } else if (strImage.indexOf("Modem_Status_005_Online.png") != -1) {
        resIcon = R.drawable.modem_status_005_online;
      } else if (strImage.indexOf("Modem_Status_005_Ranging.png") != -1) {
        resIcon = R.drawable.modem_status_005_ranging;
      } else if (strImage.indexOf("Modem_Status_005_Scanning.png") != -1) {
        resIcon = R.drawable.modem_status_005_scanning;
      }

      if (resIcon != -1) {
        status.setStatusImageRes(resIcon);
      }
    }

    String strStatus = valueAt(tokens, 26);
    if (strStatus != null) {
      // fromHtml strips tags and decodes entities, and trim removes the whitespace it can add
      // around block elements such as paragraphs or line breaks.
      status.setStatus(Html.fromHtml(strStatus).toString().trim());
    }

    String strHealth = valueAt(tokens, 27);
    if (strHealth != null) {
      status.setHealth(Html.fromHtml(strHealth).toString().trim());
    }

    status.setFlPacketsLostPercentage(valueAt(tokens, 28));
    status.setRlPacketsLostPercentage(valueAt(tokens, 29));
    status.setLastPageLoadDuration(valueAt(tokens, 30));

    status.setBdtVersion(valueAt(tokens, 40));

    String strImgStatus = valueAt(tokens, 44);
    if (strImgStatus != null) {
      status.setMediaStatus(Html.fromHtml(strImgStatus).toString().trim());
    }

    status.setSize(valueAt(tokens, 45));

    return status;
  }

  /**
   * Each check token is an image path. After the prefix is cut, only an exact
   * "green_check_small_002.png" gives the green check; a null, missing or unmatched token gives
   * the red exclamation. Text fields are stored as trimmed token text or null.
   */
  public static TriaStatus parseTriaStatus(String strTriaStatus) {
    String[] tokens = strTriaStatus.split("##");

    String strCableResistance = valueAt(tokens, 2);
    String strTxIFPower = valueAt(tokens, 7);
    String strBNCImage = valueAt(tokens, 8);
    String strTemp = valueAt(tokens, 10);
    String strVGCheckMarker = valueAt(tokens, 11);
    String strWatchDogCheckMarker = valueAt(tokens, 12);
    String strProcBITCheckMarker = valueAt(tokens, 13);
    String strSerialNumber = valueAt(tokens, 16);
    String strTxRFPower = valueAt(tokens, 17);
    String strTxPLLCheckMarker = valueAt(tokens, 18);
    String strRxPLLCheckMarker = valueAt(tokens, 20);
    String strFirmWareVersion = valueAt(tokens, 24);
    String strBrownOut = valueAt(tokens, 27);
    String strBlueOut = valueAt(tokens, 28);

    TriaStatus status = new TriaStatus();
    status.setTriaTemp(strTemp);
    status.setTriaTxIFPower(strTxIFPower);
    status.setTriaTxRFPower(strTxRFPower);
    status.setTriaBrownOut(strBrownOut);
    status.setTriaBlueOut(strBlueOut);
    status.setTriaFirmwareVersion(strFirmWareVersion);
    status.setTriaSerialNumber(strSerialNumber);

    int resVG = -1;
    // The first seven characters are removed by length, without checking that they spell
    // "images/". A token no longer than the prefix is left whole and then fails the equals test,
    // giving red.
    if (strVGCheckMarker != null && strVGCheckMarker.length() > "images/".length()) {
      strVGCheckMarker = strVGCheckMarker.substring("images/".length());
    }

    if ("green_check_small_002.png".equals(strVGCheckMarker)) {
      resVG = R.drawable.green_check_small;
    } else {
      resVG = R.drawable.red_exclamation_small;
    }
    status.setBullfrogVGCheck(resVG);

    if (strCableResistance != null && strCableResistance.length() > "images/".length()) {
      strCableResistance = strCableResistance.substring("images/".length());
    }

    int resCableResistance = -1;
    if ("green_check_small_002.png".equals(strCableResistance)) {
      resCableResistance = R.drawable.green_check_small;
    } else {
      resCableResistance = R.drawable.red_exclamation_small;
    }
    status.setCableResistanceCheck(resCableResistance);

    if (strWatchDogCheckMarker != null && strWatchDogCheckMarker.length() > "images/".length()) {
      strWatchDogCheckMarker = strWatchDogCheckMarker.substring("images/".length());
    }

    int resWatchDogCheckMarker = -1;
    if ("green_check_small_002.png".equals(strWatchDogCheckMarker)) {
      resWatchDogCheckMarker = R.drawable.green_check_small;
    } else {
      resWatchDogCheckMarker = R.drawable.red_exclamation_small;
    }
    status.setWatchdogTimerCheck(resWatchDogCheckMarker);

    if (strProcBITCheckMarker != null && strProcBITCheckMarker.length() > "images/".length()) {
      strProcBITCheckMarker = strProcBITCheckMarker.substring("images/".length());
    }

    int resProcBITChckMarker = -1;
    if ("green_check_small_002.png".equals(strProcBITCheckMarker)) {
      resProcBITChckMarker = R.drawable.green_check_small;
    } else {
      resProcBITChckMarker = R.drawable.red_exclamation_small;
    }
    status.setMicroprocessorBITCheck(resProcBITChckMarker);

    int resTxPLLCheck = -1;
    if (strTxPLLCheckMarker != null && strTxPLLCheckMarker.length() > "images/".length()) {
      strTxPLLCheckMarker = strTxPLLCheckMarker.substring("images/".length());
    }

    if ("green_check_small_002.png".equals(strTxPLLCheckMarker)) {
      resTxPLLCheck = R.drawable.green_check_small;
    } else {
      resTxPLLCheck = R.drawable.red_exclamation_small;
    }
    status.setTxPLLCheck(resTxPLLCheck);

    int resRxPLLCheck = -1;
    if (strRxPLLCheckMarker != null && strRxPLLCheckMarker.length() > "images/".length()) {
      strRxPLLCheckMarker = strRxPLLCheckMarker.substring("images/".length());
    }

    if ("green_check_small_002.png".equals(strRxPLLCheckMarker)) {
      resRxPLLCheck = R.drawable.green_check_small;
    } else {
      resRxPLLCheck = R.drawable.red_exclamation_small;
    }
    status.setRxPLLCheck(resRxPLLCheck);

    // Token 8's image, not a temperature token, decides the temp check.
    if (strBNCImage != null && strBNCImage.length() > "images/".length()) {
      strBNCImage = strBNCImage.substring("images/".length());
    }

    int resBNCImage;
    if ("green_check_small_002.png".equals(strBNCImage)) {
      resBNCImage = R.drawable.green_check_small;
    } else {
      resBNCImage = R.drawable.red_exclamation_small;
    }
    status.setTempCheck(resBNCImage);

    return status;
  }

  /**
   * Returns the trimmed token at position, or null when tokens is null, the index is past the end,
   * or the token is blank. Example: for {"a", " 5 ", ""}, position 1 gives "5", and positions 2
   * and 5 give null. A negative position passes the length test and then throws on the array
   * access.
   */
  static String valueAt(String[] tokens, int position) {
    String value = (tokens != null && tokens.length > position) ? tokens[position] : null;
    return (value != null && value.trim().length() > 0) ? value.trim() : null;
  }

  /**
   * Package-private, so code outside this package cannot create instances and uses the static
   * methods instead.
   */
  ModemPageParser() {
  }
}
