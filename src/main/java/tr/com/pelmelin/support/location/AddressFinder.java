/*
 * Turns one latitude/longitude pair into a single Address on a background thread. Callers
 * configure it through chained setters, then call find, which starts a GeocodingTask. The task's
 * result is routed back to the address listener or the error listener. Coordinates stay 0.0 if
 * never set, and the locale falls back to the device default.
 */
package tr.com.pelmelin.support.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

public class AddressFinder {

    public interface AddressListener {
        void onAddressReady(Address address);
    }

    public interface ErrorListener {
        void onError();
    }

    private Context context;
    /**
     * Both stay 0.0 until set; setLocation overwrites both at once.
     */
    private double latitude, longitude;
    private Locale locale;
    private AddressListener listener;
    private ErrorListener errorListener;

    public AddressFinder(Context context) {
        this.context = context;
    }

    public AddressFinder setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public AddressFinder setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public AddressFinder setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        return this;
    }

    public AddressFinder setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public AddressFinder setListener(AddressListener listener) {
        this.listener = listener;
        return this;
    }

    public AddressFinder setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public void find() {
        // The chosen default is stored, so later calls to find reuse it even if the device default
        // changes in between.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Latitude goes first and longitude second, and doInBackground reads them back by index in
        // that order.
        new GeocodingTask(context, locale).execute(latitude, longitude);
    }

    private void onAddressReceived(Address address) {
        if (listener != null) {
            listener.onAddressReady(address);
        }
    }

    private void onError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    private class GeocodingTask extends AsyncTask<Double, Void, Address> {

        private Context mContext;
        private Locale mLocale;

        private GeocodingTask(Context context, Locale locale) {
            mContext = context;
            mLocale = locale;
        }

        @Override
        protected Address doInBackground(Double... doubles) {
            Geocoder geocoder = new Geocoder(mContext, mLocale);
            double latitude = doubles[0];
            double longitude = doubles[1];
            try {
                // Asks for at most one result. An exception, a null list and an empty list all end
                // as null, which onPostExecute reports as an error.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // onPostExecute runs on the main thread, so both listeners are called there.
            if (address != null) {
                onAddressReceived(address);
            } else {
                onError();
            }
        }
    }

}
