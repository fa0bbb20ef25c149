/*
 * Sends inventory changes and download requests to the server and reports each outcome to an
 * Android Handler. Every method takes URL2, puts its endpoint name in place of API_NAME,
 * serializes a request wrapper with JsonHelper and posts it through OkHttpServices.asynPost with
 * an okhttp Callback. Results arrive as Message.what: 0 for success, 1 for a failed call or an
 * unreadable reply, or the server's own code where the method passes it on. The product download
 * and stocktaking replies tag msg.obj with "1" and "2". A successful storage transfer chains into
 * the product download, and two methods read or write local records through DaoManager.
 */
package one.widebox.wbinventory.webservice;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import one.widebox.wbinventory.db.DaoManager;
import one.widebox.wbinventory.dtos.ProductEPCRequestDto;
import one.widebox.wbinventory.dtos.ProductEPCRequestWrapper;
import one.widebox.wbinventory.dtos.ProductQueryWrapper;
import one.widebox.wbinventory.dtos.StocktakingRequestDto;
import one.widebox.wbinventory.dtos.StocktakingRequestWrapper;
import one.widebox.wbinventory.entities.ConfigParam;
import one.widebox.wbinventory.entities.ProductEPC;
import one.widebox.wbinventory.internal.ApplicationConstants;
import one.widebox.wbinventory.internal.JsonHelper;
import one.widebox.wbinventory.internal.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient {

    /**
     * A null lastTime is replaced by ConfigParam.DEFAULT_DATE, so the request always carries a
     * time. The handler may be null: a failed call then reports nothing, while a reply is still
     * saved locally.
     */
    public void listProductPost(Date lastTime, final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String mURL = ApplicationConstants.URL2;
        // downloadData names the endpoint here; every method reuses the same URL2 template with a
        // different name.
        mURL = mURL.replace("API_NAME", "downloadData");
        ProductQueryWrapper productQueryWrapper = new ProductQueryWrapper();
        productQueryWrapper.setTime(lastTime == null ? ConfigParam.DEFAULT_DATE : lastTime);
        String params = JsonHelper.toJson(productQueryWrapper);
        ok.asynPost(mURL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body throws, the IOException leaves onResponse before any message
                // is sent, so the handler hears nothing.
                String s = response.body().string();
                Message msg = new Message();
                try {
                    JSONObject responseJson = new JSONObject(s);
                    // Products are saved before the handler is told. msg.what is the server code
                    // as sent, or 1 when a success reply could not be stored, and obj "1" marks
                    // this reply apart from the stocktaking "2" on a shared handler.
                    Boolean saved = DaoManager.getProductHelper().saveOrUpdateProduct(responseJson);
                    if (handler != null) {
                        // For example, code 0 with saved true sends 0, code 0 with saved false
                        // sends 1, and code 5003 sends 5003 whatever saved is. A missing code key
                        // throws JSONException, but only after the save has already run.
                        msg.what = responseJson.getInt("code");
                        if (msg.what == ApplicationConstants.REQUEST_SUCCESSFUL_CODE && !saved) {
                            msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                        }
                        msg.obj = "1";
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                        handler.sendMessage(msg);
                    }
                }

            }
        });
    }


    /**
     * The handler must be non-null, because every path calls sendMessage on it. The DTOs go to the
     * server as given, with no local lookup.
     */
    public void soldProductEPCPost(List<ProductEPCRequestDto> productEPCRequestDtos, final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String mURL = ApplicationConstants.URL2;
        mURL = mURL.replace("API_NAME", "soldProductEPC");
        ProductEPCRequestWrapper productEPCRequestWrapper = new ProductEPCRequestWrapper();
        // toArray sizes a new array from the list, so an empty list posts an empty array rather
        // than null.
        productEPCRequestWrapper.setProductEPCRequestDtos(productEPCRequestDtos.toArray(new ProductEPCRequestDto[0]));
        String params = JsonHelper.toJson(productEPCRequestWrapper);
        LogUtil.d4k("WebServiceLog-2-" + params);
        ok.asynPost(mURL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw reply is logged before parsing, so it shows up in the log even when it
                // is not JSON.
                String s = response.body().string();
                LogUtil.d4k("WebServiceLog-1-" + s);
                try {
                    JSONObject responseJson = new JSONObject(s);
                    // A missing key or a non-numeric value throws JSONException and ends in the
                    // catch below.
                    Integer code = responseJson.getInt("code");
                    Message msg = new Message();
                    // Any non-zero server code collapses to 1 here. For example, 5003 reaches the
                    // handler as 1, whereas the download and stocktaking calls pass the code on.
                    if (code.intValue() == ApplicationConstants.REQUEST_SUCCESSFUL_CODE) {
                        msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_CODE;
                    } else {
                        msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    }
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    //用于添加新EPC updateProductEPC
    public void updateProductEPCPost(List<ProductEPC> productEPCs, final Handler handler) {
        // Sends EPCs to the server with ids taken from the local database; the handler must be
        // non-null.
        OkHttpServices ok = new OkHttpServices();
        String mURL = ApplicationConstants.URL2;
        mURL = mURL.replace("API_NAME", "updateProductEPC");
        ProductEPCRequestWrapper productEPCRequestWrapper = new ProductEPCRequestWrapper();
        List<ProductEPCRequestDto> dtoList = new ArrayList<>();
        for (ProductEPC epc : productEPCs) {
            ProductEPCRequestDto productEPCRequestDto = new ProductEPCRequestDto();
            // The id sent belongs to the locally stored record with the same code, so each code
            // must already have a local record; code and productId come from the passed object.
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc.getCode());
            productEPCRequestDto.setCode(epc.getCode());
            productEPCRequestDto.setProductId(epc.getProductId());
            productEPCRequestDto.setProductEPCId(productEPC.getId());
            dtoList.add(productEPCRequestDto);
        }
        productEPCRequestWrapper.setProductEPCRequestDtos(dtoList.toArray(new ProductEPCRequestDto[0]));
        // The serialized list holds one DTO per input EPC, in input order.
        String params = JsonHelper.toJson(productEPCRequestWrapper);
        ok.asynPost(mURL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogUtil.d4k("CreateEpc-s=" + s);
                try {
                    JSONObject responseJson = new JSONObject(s);
                    Integer code = responseJson.getInt("code");
                    // Only a zero code sends a message. Non-zero codes send nothing; JSON errors
                    // and network failure send 1.
                    if (code.intValue() == ApplicationConstants.REQUEST_SUCCESSFUL_CODE) {
                        //成功后重新设置本地更新状态
                        List<ProductEPC> productEPCS = DaoManager.getProductEPCHelper().listProductEPCByLocalStatus("VAILD");
                        // Each record returned by the local-status query for "VAILD" gets status
                        // "VAILD" and is saved before the success message goes out.
                        for (final ProductEPC productEPC : productEPCS) {
                            productEPC.setStatus("VAILD");
                            DaoManager.getProductEPCHelper().saveOrUpdate(productEPC);
                        }
                        Message msg = new Message();
                        msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_CODE;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    handler.sendMessage(msg);
                }


            }
        });
    }


    //盘点单
    public void createStocktakingPost(List<ProductEPCRequestDto> productEPCRequestDtoS, final Handler handler) {
        OkHttpServices ok = new OkHttpServices();
        String mURL = ApplicationConstants.URL2;
        mURL = mURL.replace("API_NAME", "createStocktaking");

        StocktakingRequestWrapper stocktakingRequestWrapper = new StocktakingRequestWrapper();
        // Stocktaking uses its own DTO type, so the ProductEPCRequestDto list is converted one
        // entry at a time instead of being wrapped as it is.
        List<StocktakingRequestDto> list = new ArrayList<>();
        // Only productEPCId and code, sent as epcCode, are copied from each DTO.
        for (ProductEPCRequestDto dto : productEPCRequestDtoS) {
            StocktakingRequestDto stocktakingRequestDto = new StocktakingRequestDto();
            LogUtil.d("CreateStocktakingLog-2s=" + dto.toString());
            stocktakingRequestDto.setProductEPCId(dto.getProductEPCId());
            stocktakingRequestDto.setEpcCode(dto.getCode());
            list.add(stocktakingRequestDto);
        }
        stocktakingRequestWrapper.setStocktakingRequestDtos(list.toArray(new StocktakingRequestDto[0]));
        String params = JsonHelper.toJson(stocktakingRequestWrapper);
        LogUtil.d("CreateStocktakingLog-1s=" + params);
        ok.asynPost(mURL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogUtil.d("CreateStocktakingLog-s=" + s);
                JSONObject responseJson;
                // The message is built before parsing, so the success and error branches both send
                // the same object.
                Message msg = new Message();
                try {
                    responseJson = new JSONObject(s);
                    // The server code goes to the handler as sent, tagged with obj "2"; a JSON
                    // error sends 1 without obj.
                    msg.what = responseJson.getInt("code");
                    msg.obj = "2";
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    //转移货位
    public void doTransferStorageLocationPost(List<ProductEPCRequestDto> productEPCRequestDtos, Long locationId, final Handler handler) {
        // Moves the given EPCs to locationId, which travels in the same wrapper as the DTOs; the
        // handler must be non-null.
        OkHttpServices ok = new OkHttpServices();
        String mURL = ApplicationConstants.URL2;
        mURL = mURL.replace("API_NAME", "transferStorageLocation");

        ProductEPCRequestWrapper productEPCRequestWrapper = new ProductEPCRequestWrapper();
        productEPCRequestWrapper.setProductEPCRequestDtos(productEPCRequestDtos.toArray(new ProductEPCRequestDto[0]));
        productEPCRequestWrapper.setLocationId(locationId);
        String params = JsonHelper.toJson(productEPCRequestWrapper);
        ok.asynPost(mURL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogUtil.d4k("TransferStorageLocationLog-" + s);
                try {
                    JSONObject responseJson = new JSONObject(s);
                    Integer code = responseJson.getInt("code");
                    // On success a product download follows. The handler gets that call's message
                    // (obj "1") rather than one about the transfer; other codes go to it as sent.
                    if (code.intValue() == ApplicationConstants.REQUEST_SUCCESSFUL_CODE) {
                        // A fresh client is used for the chained call. The class holds no fields,
                        // so this behaves the same as calling listProductPost on this instance.
                        WebServiceClient webServiceClient = new WebServiceClient();
                        // The stored last update time becomes the download's time, and a null
                        // value falls back to DEFAULT_DATE inside listProductPost; findConfigParam
                        // must return a record here.
                        ConfigParam configParam = DaoManager.getAppHelper().findConfigParam();
                        webServiceClient.listProductPost(configParam.getLastUpdateTime(), handler);
                    } else {
                        Message msg = new Message();
                        // A failed transfer sends the server code as it is, with no obj; for
                        // example, 5004 arrives as what 5004.
                        msg.what = code;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
