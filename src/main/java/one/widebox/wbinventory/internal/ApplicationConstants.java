/*
 * Shared constants for the client: server endpoints, the result codes that WebServiceClient puts
 * in Message.what, and numeric status codes grouped by name.
 */
package one.widebox.wbinventory.internal;

import java.util.Arrays;
import java.util.List;

public class ApplicationConstants {
    public final static String APP_NAME = "wbinventory";

    public final static String URL = "https://inventory-server.example/wbinventorydemo/api";
    /**
     * WebServiceClient replaces the API_NAME token in this template with its endpoint name, such
     * as downloadData or createStocktaking.
     */
    public final static String URL2 = "https://inventory-server.example/wbinventorydemo/api/user?apikey=API_KEY&token=TOKEN&apiname=API_NAME&deviceid=DEVICE_ID";
    public final static String COMPANY_INFO_URL = "https://inventory-server.example/wbinventorydemo/api/companyinfo?apikey=API_KEY&deviceid=DEVICE_ID&companycode=COMPANY_ID";

    /**
     * 0 and 1 are the two outcome values WebServiceClient sends as Message.what when it does not
     * pass on a server code, and a server reply code of 0 also means success.
     */
    public final static int REQUEST_SUCCESSFUL_CODE = 0;
    public final static int REQUEST_SUCCESSFUL_FAILURE = 1;


    public final static int DISABLED = 9002;
    public final static int PERMISSION_DENIED = 9003;
    public final static int PASS_INCORRECT = 9004;


    public final static int LOGIN_ERROR = 9001;
    public final static int SERVICE_ERROR = 6001;
    public final static int REQUEST_TIME_OUT = 400;
    public final static int HTTP_4002 = 4002;

    public final static int REQUEST_401 = 401;
    public final static int REQUEST_403 = 403;
    public final static int REQUEST_404 = 404;
    public final static int REQUEST_405 = 405;
    public final static int REQUEST_406 = 406;
    public final static int REQUEST_407 = 407;

    public final static int INFO_OPER_SUCCESS = 10;
    public final static int INFO_OPER_FAIL = 11;

    /**
     * This is a fixed-size list from Arrays.asList, so contains and set work but add or remove
     * throws UnsupportedOperationException.
     */
    public final static List<Integer> ERROR_CODES = Arrays.asList(REQUEST_TIME_OUT,
            REQUEST_401, REQUEST_403, REQUEST_404, REQUEST_405, REQUEST_406, REQUEST_407,
            410, 412, 414, 500, 501, 502);

    public final static int COMPANY_NO = 1000;
    public final static int TOKEN_INVALID = 5003;
    public final static int COMPANY_STAFF_INVALID = 5004;
    public final static int COMPANY_ACTIVE_NO = 5006;

}
