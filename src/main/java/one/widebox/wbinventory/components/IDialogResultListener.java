/*
 * Generic callback with a single method that receives a value of type T.
 */
package one.widebox.wbinventory.components;

public interface IDialogResultListener <T>{

    public void onDataResult(T data);
}
