/*
 * Gathers the app's fixed settings and a few small helpers into one static holder that is never
 * instantiated. The nested class constants holds timing values, preference and extra keys, three
 * sets of modem endpoint addresses and the HTML text of the license agreement. The nested class
 * func builds dialogs and number formats, logs errors and shows toasts. Every field is static
 * final and nothing here holds mutable state. The one exception to plain literals is
 * connected_to_modem_format, which is read from a string resource through
 * MitEApplication.getInstance() when constants is initialized, so that application instance must
 * already be usable the first time constants is initialized.
 */
package com.valnovia.mite.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valnovia.mite.android.app.MitEApplication;

import java.text.DecimalFormat;

/**
 * Has no fields or methods of its own and serves only as a namespace, so callers write
 * E.constants.x or E.func.y. Its nested classes are static and initialize independently of E and
 * of each other; loading E does not run the initializers of constants, SNORE or HttpsEndpoints.
 */
public class E {

    /** Compiled constants. **/
    public static final class constants {
        /** Update interval in milliseconds.  Once a day. **/
        @SuppressWarnings("unused")
        public static final long update_check_interval = 86400000L;
        /** Format string shown when connected to the modem. **/
        @SuppressWarnings("unused")
        public static final String connected_to_modem_format = MitEApplication.getInstance().getApplicationContext().getString(R.string.hardcoded_str_001);
        /** Name of this package.  Used as the preferences name. **/
        public static final String preferences_name = E.class.getPackage().getName();
        /** Source activity class name extra identifier.  (Passed via Intent.) **/
        public static final String source_activity_class_name = "sourceActivityClassName";
        /** Preferences key for agreement complete flag. **/
        public static final String preferences_key_user_agreement_complete = "userAgreementComplete";
        /** Preferences key for last update timestamp. **/
        public static final String preferences_key_last_update_timestamp = "lastUpdateCheckTimestamp";
        /** Preferences key for selected satellite. **/
        public static final String preferences_key_satellite = "userSatelliteSelected";
        /** Preferences key for install key attempts. **/
        public static final String preferences_key_installKeys = "installKeys";
        /**
         * These four keys, like the documented ones above, are distinct string literals. Because
         * they are compile-time constants, reading them inlines the literal at the call site and
         * does not initialize constants. Reading preferences_name or connected_to_modem_format
         * does initialize it, and that triggers the resource lookup through the application
         * instance. Renaming a value here changes the key for every reader and writer at once, but
         * values already stored under the old key are no longer found.
         */
        public static final String modem_check_activity_source_activity_class_name = "modemCheckActivitySourceActivityClassName";
        public static final String modem_check_activity_not_online_target_activity_class_name = "modemCheckActivityNotOnlineTargetActivityClassName";
        public static final String modem_check_activity_online_target_activity_class_name = "modemCheckActivityOnlineTargetActivityClassName";
        public static final String snr_gauge_activity_target_activity_class_name = "snrGaugeActivityTargetActivityClassName";
        /** The interval between snr gauge refreshes in milliseconds. **/
        public static final long snr_gauge_refresh_interval = 1000L;
        /** The interval between status refreshes in milliseconds. **/
        public static final long status_refresh_interval = 1000L;
        /** The number of attempts to get a status from the modem. **/
        public static final int status_retry_count = 10;
        /** The delay between each status attempt in milliseconds. **/
        public static final long status_retry_delay = 4000;
        /** Address to check for application updates. **/
        public static final String update_address = "https://updates.example/MITe/default/android_version";
        /** File type of update file to download. **/
        public static final String update_file_type = "application/vnd.android.package-archive";
        /** File name of update file to download. **/
        public static final String update_file_name = "mite-update.apk";
        /** Base address for survey feedback. **/
        public static final String feedback_base_url = "https://www.wufoo.com/";
        /** Address for survey feedback. **/
        public static final String feedback_address = "https://feedback.example/api/v3/forms/mite-user-feedback/entries.xml";
        /** Authentication string for feedback. **/
        public static final String feedback_authentication = "FEEDBACK_API_KEY:PASSWORD";
        /** Retries on RequestTask exception. **/
        public static final int connection_retry_count = 3;
        /** Retry delay on RequestTask exception. **/
        public static final long connection_retry_delay = 250;
        /** The amount of time in milliseconds between address check attempts. **/
        public static final long retry_delay = 250;
        /** Connection timeout. **/
        public static final int connection_timeout = 3000;
        /** Connection read timeout. **/
        public static final int connection_read_timeout = 3000;
        /** How long to wait between install status checks. **/
        public static final long install_status_check_interval = 600;
        /** How long to wait between modem checks (in milliseconds). **/
        public static final long modem_check_interval = 1000;
        /** Cable resistance threshold (in ohms). **/
        public static final double cable_resistance_threshold = 20;
        /**
         * The plain-HTTP modem endpoints all share one fixed host, each followed by a path and
         * query. Some entries are duplicates under different names. The install finish address and
         * the apply install key address below are the same string, and the IFL status data and
         * basic status data addresses are also the same string. Changing one of a pair does not
         * change its twin.
         */
        public static final String modem_install_status_data_address = "http://192.168.100.1/install/?page=installStatusData";
        public static final String modem_install_finish_data_address = "http://192.168.100.1/install/index.cgi";
        public static final String apply_install_key_address = "http://192.168.100.1/install/index.cgi";
        /**
         * Although the name says format, this string has no percent specifiers. The text STATE is
         * ordinary characters, so String.format would return it unchanged. Any use that needs a
         * real state value has to replace that token itself, for example with String.replace.
         */
        public static final String install_key_address_format = "http://192.168.100.1/install/?state=STATE";
        public static final String modem_ifl_status_data_address = "http://192.168.100.1/?page=modemStatusData";
        /**
         * This base address has no trailing slash, unlike the SNORE base further down. Any path
         * appended to it has to start with its own slash.
         */
        public static final String modem_address = "http://192.168.100.1";
        public static final String tria_status_address = "http://192.168.100.1/?page=triaStatusData";
        public static final String modem_basic_status_data_address = "http://192.168.100.1/?page=modemStatusData";
        /**
         * Differs from modem_basic_status_data_address only in the page query value. That one asks
         * for modemStatusData and this one asks for basicStatus, so they are two separate
         * resources even though the names are alike.
         */
        public static final String modem_basic_status_address = "http://192.168.100.1/?page=basicStatus";
        /**
         * Every operand in this concatenation is a literal, so the whole expression is a constant
         * expression. The compiler folds it into one string and nothing is concatenated at run
         * time. The value is a complete HTML document with html and body tags, headings,
         * paragraphs and an ordered list, so it needs to be shown by something that renders HTML
         * rather than as plain text. Escaped quotes inside the text are Java escapes and are not
         * part of the markup.
         */
        public static final String user_agreement = "" +
                "<html>" +
                "<body>" +
                "<center><h3>APPLICATION END USER LICENSE AGREEMENT</h3></center>" +
                "<p>" +
                "This Application End User License Agreement (\"License\") is an agreement between you and ExampleCo, Inc., with its principal place of business at 123 Example Avenue, Anytown, 00000 (\"ExampleCo\"). This License governs your use of ExampleCo's MITe application that provides ExampleCo's tools to assist you in the configuration and troubleshooting of satellite internet customer premises equipment, and any and all related documentation, updates, and upgrades that replace or supplement the application in any respect and which are not distributed with a separate license agreement (the \"Application\"). This Application is licensed to you, not sold." +
                "</p>" +
                "<p>" +
                "BY INSTALLING OR USING THE APPLICATION, YOU AGREE TO THE TERMS OF THIS LICENSE AND AGREE TO BE BOUND BY THEM.  If you do not agree to the terms of this License, then you may not install or use the Application.  This License is enforceable against any person or entity that uses the Application or any person or entity that uses the Application on another person's or entity's behalf." +
                "</p>" +
                " " +
                "<ol>" +
                "<li><b>Limited License Grant and Terms of Use.</b>" +
                "<p>a. <b>Grant.</b>  Through installing or using this Application, you are acquiring and ExampleCo grants you a limited, non-exclusive, worldwide, nontransferable, nonsublicensable, revocable license to install and use the Application for your use on a single, authorized mobile device solely as set forth in this License. Your acquired rights are subject to your compliance with this License.  You are expressly prohibited from sub-licensing, renting, leasing, transferring or otherwise distributing the Application or rights to use the Application. The term of your License shall commence on the date that you install or otherwise use the Application, and shall end on the earlier of the date that you remove, delete or uninstall the Application from any device on which you have loaded the Application, or ExampleCo's termination of this License.</p>" +
                "<p>b. <b>Restrictions.</b>  Your right to use the Application is limited to the license grant above, and you may not otherwise copy, display, seek to disable, distribute, perform, publish, modify, transfer, create works from, or use the Application or any component of it, except as expressly authorized by ExampleCo.  Unless expressly authorized by ExampleCo, you are prohibited from making a copy of the Application available publically where it can be used or downloaded by any other users. You may not remove or alter ExampleCo's trademarks or logos, or legal notices in the Application or its related assets.  Your right to use the Application is also predicated on your compliance with any applicable terms of agreements you have with third parties when using the Application.  For instance, if use of this Application is in violation of your service agreement with your wireless carrier, then you may not use this Application.  Additionally, you may not (i) use the Application on a time-sharing, service bureau or other basis for the purpose of providing services to others, or (ii) distribute, provide or otherwise make the Application available to any third party, in whole or in part, through any medium or process.  Nothing in this License entitles you to use the Application to create software products or development tools, or receive the source code to the Application, in whole or in part, unless otherwise agreed in writing by ExampleCo.</p>" +
                "<p>c. <b>Reservation of Rights.</b>  You have obtained a license to the Application and your rights are subject to this License.  Except as expressly licensed to you herein, ExampleCo reserves the right, title and interest in the Application (including, but not limited to, all images, photographs, animations, video, text, and content), and all associated copyrights (including, but not limited, copyrights, copyright registration and copy rights with respect to computer software, software design, software code, software architecture, firmware, programming tools, graphic user interfaces, reports, dashboard, business rules, use cases, screens, alerts, notifications, drawings, specifications and databases), moral rights, trade secrets and other rights with respect to confidential or proprietary information, know-how, other rights with respect to inventions, discoveries, ideas, improvements, techniques, formulae, algorithms, processes, schematics, testing procedures, technical information and other technology, trademarks, and other intellectual and industrial property rights therein.  Except as expressly stated in this License, ExampleCo does not grant you any intellectual property rights in the Application, and all right, title, and interest in and to all copies of the License not expressly granted remain with ExampleCo, its suppliers and/or its licensors. Except to the extent permitted under applicable law, you may not decompile, disassemble, or reverse engineer the Application, or any component thereof, by any means whatsoever. The Application is copyrighted and protected by the laws of the United States and other countries, and international treaty provisions.  You may not remove, alter, or obscure any product identification, copyright, or other intellectual property notices in the Application.  All rights not expressly granted herein are reserved by ExampleCo.</p>" +
                "<p>d. <b>Your Contributions.</b>  In exchange for use of the Application, and to the extent that your contributions through use of the Application give rise to any copyright interest, you hereby grant ExampleCo an exclusive, perpetual, irrevocable, fully transferable and sub-licensable worldwide right and license to use your contributions in any way and for any purpose in connection with the Application and related goods and services including the rights to reproduce, copy, adapt, modify, perform, display, publish, broadcast, transmit, or otherwise communicate to the public by any means where now known or unknown, and distribute your contributions without any further notice or compensation to you of any kind for the whole duration of protection granted to intellectual property rights by applicable laws and international conventions.</p>" +
                "<p>e. <b>Access.</b>  You must provide at your own expense the equipment, Internet connections or devices and/or service plans to access and use this Application. ExampleCo does not guarantee that this Application can be accessed on all devices or wireless service plans. ExampleCo does not guarantee that this Application is available in all geographic locations. You acknowledge that when you use this Application, your wireless carrier may charge you fees for data, messaging and/or other wireless access.  Check with your carrier to see if there are any such fees that apply to you. YOU ARE SOLELY RESPONSIBLE FOR ANY COSTS YOU INCUR TO ACCESS THIS APPLICATION FROM YOUR DEVICE.</p>" +
                "</li>" +
                "<li><b>Consent to Use of Data.</b>  To facilitate your use of this Application, product support, product development and improvement as well as other services to you, you agree that ExampleCo may use cookies, web beacons and other analytic technologies to collect, use, store and transmit non-personally identifiable technical related information regarding your mobile device, IP address, geo-location, device make and model, operating system, software and applications, including application usage data.</li>" +
                "" +
                "<li><b>Termination.</b>  The License is effective until terminated.  You may terminate this License at any time by providing ExampleCo a signed written statement notifying ExampleCo that you are terminating the License.  ExampleCo may terminate this License (and your license rights) at any time, in its sole and absolute discretion, with or without notice. Your rights under this License will terminate immediately and automatically without any notice from ExampleCo if you fail to comply with any of the terms and conditions of this License. Promptly upon termination, you must cease all use of the Application and destroy all copies of the Application in your possession or control. Termination will not limit any of ExampleCo's other rights or remedies at law or in equity.  Sections 1(c), 1(d), 2, 3, 4, 5, 6, 7, 8, 9 and 10 of this License shall survive termination or expiration of this License for any reason.</li>" +
                "" +
                "<li><b>Disclaimer of Warranties.</b>  TO THE FULLEST EXTENT PERMISSIBLE UNDER APPLICABLE LAW, THE APPLICATION IS PROVIDED TO YOU \"AS IS,\" WITH ALL FAULTS, WITHOUT WARRANTY OF ANY KIND, WITHOUT PERFORMANCE ASSURANCE OR GURANTEES OF ANY KIND, AND YOUR USE IS AT YOUR SOLE RISK. THE ENTIRE RISK OF SATISFACTORY QUALITY AND PERFORMANCE RESIDES WITH YOU. EXAMPLECO DOES NOT MAKE AND HEREBY DISCLAIMS, ANY AND ALL EXPRESS, IMPLIED OR STAUTORY WARRANTIES, INCLUDING IMPLIED WARRANTIES OF CONDITION, UNINTERRUPTED USE, MERCHANTABILITY, SATISFACTORY QUALITY, FITNESS FOR A PARTICULAR PURPOSE, NONINFRINGEMENT OF THIRD PARTY RIGHTS, AND WARRANTIES (IF ANY) ARISING FROM A COURSE OF DEALING, USAGE, OR TRADE PRACTICE.  EXAMPLECO DOES NOT WARRANT THAT THE APPLICATION WILL MEET YOUR REQUIREMENTS; THAT OPERATION OF THE APPLICATION WILL BE UNINTERRUPTED OR ERROR-FREE; THAT THE APPLICATION WILL INTEROPERATE OR BE COMPATIBLE WITH ANY OTHER APPLICATION; THAT ANY ERRORS IN THE APPLICATION WILL BE CORRECTED; THAT THE INFORMATION CONTAINED IN THE APPLICATION IS TRUE AND ACCURATE; OR THAT THE APPLICATION WILL BE AVAILABLE FOR REINSTALLS TO THE SAME OR MULTIPLE DEVICES.  NO ORAL OR WRITTEN ADVICE PROVIDED BY EXAMPLECO OR ANY AUTHORIZED REPRESENTATIVE SHALL CREATE A WARRANTY.  SOME JURSIDICTIONS DO NOT ALLOW THE EXCLUSION OF OR LIMITATIONS ON IMPLIED WARRANTIES OR THE LIMITATIONS ON THE APPLICABLE STATUTORY RIGHTS OF A CONSUMER, SO SOME OR ALL OF THE ABOVE EXCLUSIONS AND LIMITATIONS MAY NOT APPLY TO YOU.</li>" +
                "" +
                "<li><b>Limitation of Liability.</b>  TO THE FULLEST EXTENT PERMISSIBLE BY APPLICABLE LAW, IN NO EVENT SHALL EXAMPLECO BE LIABLE TO YOU FOR ANY DIRECT, INDIRECT, SPECIAL, INCIDENTAL, CONSEQUENTIAL OR PUNITIVE DAMAGES (INCLUDING LOSS OF USE, DATA, OR PROFITS OR BUSINESS INTERUPTION) ARISING OUT OF OR RELATED TO THIS LICENSE OR THE USE OR PERFORMANCE OF THE APPLICATION, WHETHER SUCH LIABILITY ARISES FROM CONTRACT, WARRANTY, TORT (INCLUDING NEGLIGENCE), STRICT LIABILITY OR OTHERWISE, AND WHETHER OR NOT EXAMPLECO HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH LOSS OR DAMAGE. THE PARTIES HAVE AGREED THAT THESE LIMITATIONS WILL SURVIVE AND APPLY EVEN IF ANY REMEDY IS FOUND TO HAVE FAILED OF ITS ESSENTIAL PURPOSE.  WITHOUT LIMITING THE FOREGOING, EXAMPLECO SHALL HAVE NO LIABILITY OR RESPONSIBILITY FOR ANY BUSINESS INTERRUPTION OR LOSS OF DATA ARISING FROM THE AUTOMATIC TERMINATION OF THE LICENSE RIGHTS GRANTED HEREIN AND ANY ASSOCIATED CESSATION OF THE FUNCTIONS OF THE APPLICATION. BECAUSE SOME STATES OR JURISDICTIONS DO NOT ALLOW LIMITATION OR EXCLUSION OF CONSEQUENTIAL OR INCIDENTAL DAMAGES, THE ABOVE LIMITATION MAY NOT APPLY TO YOU. EXAMPLECO IS ACTING ON BEHALF OF ITS SUBSIDIARIES, AFFILIATES, LICENSORS AND SUPPLIERS FOR THE PURPOSE OF DISCLAIMING, EXCLUDING AND LIMITING OBLIGATIONS, WARRANTIES AND LIABILITY, BUT IN NO OTHER REPSECTS AND FOR NO OTHER PURPOSES. IN NO EVENT SHALL EXAMPLECO'S TOTAL LIABILITY TO YOU FOR ALL DAMAGES (EXCEPT AS REQUIRED BY APPLICABLE LAW) EXCEED $50.00.</li>" +
                "" +
                "<li><b>Limitation of Liability and Disclaimer of Warranties are Material Terms of this License.</b>  You agree that the provisions of this License that limit liability are essential terms of this License.</li>" +
                "" +
                "<li><b>Severability and Survival.</b>  If any provision of this License is illegal or unenforceable under applicable law, the remainder of such provision shall be amended to achieve as closely as possible the effect of the original term and all other provisions of this License shall continue in full force and effect.</li>" +
                "" +
                "<li><b>Export.</b>  You will comply fully with all relevant export laws and regulations of the United States and any other country (\"Export Laws\") where you use the Application.  You certify that you are not on any of the U.S. Government lists of prohibited persons, including but not limited to the Treasury Department's List of Specially Designated Nationals, and the Commerce Department's List of Denied Persons or Entity List. You further certify that you shall not export, re-export, ship, transfer or otherwise use the Application in any country subject to an embargo or other sanction by the United States, including but not limited to, Iran, Syria, Cuba, Sudan and North Korea, and that you shall not use the Application for any purpose prohibited by the Export Laws, including, but not limited to, nuclear, chemical, missile or biological weapons related end uses.</li>" +
                "" +
                "<li><b>Injunctive Relief.</b>  You agree that a breach of this License will cause irreparable injury to ExampleCo for which monetary damages would not be an adequate remedy and ExampleCo shall be entitled to seek equitable relief in addition to any remedies it may have hereunder or at law without a bond, other security or proof of damages.</li>" +
                "" +
                "<li><b>Applicable Law.</b>  This License is made in the State of California. This License and all of the parties' respective rights and duties, including, without limitation, any claims for breach of this License, shall be governed by and construed in accordance with the laws of the State of California, in the United States, excluding conflicts of law provisions.</li>" +
                "" +
                "<li><b>Entire Agreement.</b>  This License constitutes the entire and only agreement with respect to its subject matter between you and ExampleCo, applicable also to all users of this Application.  This License supersedes all representations, proposals, inducements, assurances, promises, agreements and other communications with respect to its subject matter except as expressly set forth in this License.</li>" +
                "" +
                "</ol>" +
                "</body>" +
                "</html>";

        /**
         * Holds a separate endpoint set organized by path under one base address, with a port
         * number in the base. Each management address below is the base followed by a module
         * segment (termmgmt, utmgmt or accelmgmt) and a resource name. Nothing in this holder
         * chooses between this set, the plain-HTTP fields and HttpsEndpoints; the three simply sit
         * side by side.
         */
        public static final class SNORE {
            /**
             * A plain string literal and a compile-time constant, so it is copied into each class
             * that reads it.
             */
            public static final String token = "secureSnoreToken";
            /**
             * Declared as a boxed Long rather than a primitive long, so it is not a compile-time
             * constant. The first read of it runs the initializer of SNORE. When comparing it with
             * another Long, use equals or unbox it, because == between two Long objects compares
             * identity, and values this large fall outside the range Long.valueOf caches.
             */
            public static final Long snoreLegacyVersion = 3007009002192L;

            /**
             * This base ends with a slash, unlike the other two modem_address fields. Appending a
             * path that begins with a slash would therefore produce a double slash.
             */
            public static final String modem_address = "https://modem.example:9882/snore/";
            /**
             * The five addresses from here down repeat the base above as literal text instead of
             * concatenating modem_address. Changing the host or port means editing all six strings
             * together.
             */
            public static final String termmgmt_modem_config_address = "https://modem.example:9882/snore/termmgmt/ModemConfig";
            public static final String termmgmt_modem_status_address = "https://modem.example:9882/snore/termmgmt/ModemStatus";
            public static final String utmgmt_tria_status_address = "https://modem.example:9882/snore/utmgmt/TriaStatus";
            /**
             * Shares its module segment with the two termmgmt addresses above but goes one level
             * deeper, to install/key. It is the only SNORE address with a nested path.
             */
            public static final String termmgmt_install_status_address = "https://modem.example:9882/snore/termmgmt/install/key";
            public static final String accelmgmt_accel_status_address = "https://modem.example:9882/snore/accelmgmt/AccelStatus";
        }

        /**
         * Each of the nine plain-HTTP modem fields in constants has a same-named field here with
         * the same path and query. Only the scheme and host differ. The duplicate pairs carry over
         * as well: the apply install key and install finish addresses match, and so do the IFL and
         * basic status data addresses. A path change in one set has to be mirrored in the other by
         * hand.
         */
        public static final class HttpsEndpoints {
            public static final String apply_install_key_address = "https://modem.example/install/index.cgi";
            public static final String modem_ifl_status_data_address = "https://modem.example/?page=modemStatusData";
            public static final String modem_basic_status_data_address = "https://modem.example/?page=modemStatusData";
            public static final String modem_address = "https://modem.example";
            public static final String modem_basic_status_address = "https://modem.example/?page=basicStatus";
            public static final String tria_status_address = "https://modem.example/?page=triaStatusData";
            public static final String modem_install_finish_data_address = "https://modem.example/install/index.cgi";
            public static final String modem_install_status_data_address = "https://modem.example/install/?page=installStatusData";
            /**
             * Like its plain-HTTP twin, this holds the literal token STATE with no format
             * specifiers. Substituting a state is left to whatever reads it.
             */
            public static final String install_key_address_format = "https://modem.example/install/?state=STATE";
        }
    }

    /** Utility functions. **/
    public static final class func {

        /**
         * Returns a new AlertDialog.Builder for the given activity, set to not be cancelable.
         **/
        public static AlertDialog.Builder newAlertDialogBuilder(Activity activity) {
            // The device default light theme is passed through the two-argument constructor, so
            // dialogs get that theme instead of the activity's own. setCancelable returns the same
            // builder, which lets the call chain. With cancelable set to false, the back button
            // does not dismiss the dialog, so each dialog built from this needs a button that
            // closes it, or the user is stuck on it.
            return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false);
        }

        /**
         * Returns a new DecimalFormat to use for displaying values.
         **/
        public static DecimalFormat newDecimalFormat() {
            // The pattern always shows exactly six fraction digits and at least one integer digit,
            // and it has no grouping. For example, 3.5 formats as 3.500000, 0.1234567 rounds to
            // 0.123457 under the default half-even rounding, and 1234.5 formats as 1234.500000. A
            // new instance is returned on each call, so callers never share one, which matters
            // because DecimalFormat is not synchronized. The decimal separator comes from the
            // default locale, so it can be a comma.
            return new DecimalFormat("##0.000000");
        }

        /**
         * Returns a new DecimalFormat for SNR values, always showing two fraction digits.
         **/
        public static DecimalFormat newDecimalFormatForSNR() {
            // The no-argument constructor uses the default locale's standard pattern, which
            // usually turns on digit grouping. A value of 1000 or more can therefore pick up a
            // grouping separator, which the six-digit format above never does.
            DecimalFormat result = new DecimalFormat();

            // Ensures the decimal separator always appears in the output.
            result.setDecimalSeparatorAlwaysShown(true);
            // Setting the minimum and the maximum fraction digits both to 2 gives exactly two
            // decimals. For example, 12 becomes 12.00 and 7.456 rounds to 7.46. Lowering only the
            // maximum below the minimum would also pull the minimum down, so these two should be
            // changed together.
            result.setMinimumFractionDigits(2);
            result.setMaximumFractionDigits(2);
            // At least one integer digit is kept, so 0.5 formats as 0.50 rather than .50.
            result.setMinimumIntegerDigits(1);

            // Like newDecimalFormat, this returns a fresh object on each call, so a caller may
            // keep it on one thread without sharing.
            return result;
        }

        /**
         * Log the specified throwable to the error log.  Uses the provided tag and the throwable's
         * message.
         **/
        public static void log(String tag, Throwable t) {
            // Uses the three-argument overload, so the stack trace is written along with the
            // message under the given tag. The throwable must not be null, because getMessage is
            // called on it directly and a null argument throws NullPointerException before
            // anything is logged.
            Log.e(tag, t.getMessage(), t);
        }

        /**
         * Show a toast with the given resource.
         **/
        public static void showToast(Context context, int resourceID) {
            // Resolves the resource id to text through the context's resources and hands it to the
            // String overload, so both paths display a toast the same way. An id that does not
            // exist throws Resources.NotFoundException here, before any toast is created.
            showToast(context, context.getResources().getString(resourceID));
        }

        /**
         * Show a toast with the given text.
         **/
        public static void showToast(Context context, String text) {
            // Uses the short duration and shows the toast immediately. Toast.makeText needs a
            // thread with a Looper, so this should be called from the main thread; a plain
            // background thread fails.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
