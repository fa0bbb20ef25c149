package one.widebox.wbinventory.dtos;

import java.util.Date;

/**
 * Asks for the products changed since time.
 */
public class ProductQueryWrapper {

    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
