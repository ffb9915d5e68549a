/*
 * Shadows BluetoothDevice so that an insecure RFCOMM socket opened to AppHost.CONSOLE_ADDRESS is
 * wired to AppHost.console; sockets to any other address are returned as built. The socket itself
 * still comes from the framework's own method, and only its shadow's streams are handed to the
 * console.
 */
package com.cynovia.spinningbike;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.UUID;

/**
 * The host's radio: an RFCOMM socket that the app opens to the console's address is served by the
 * bike console stand-in (AppHost.console).
 */
@Implements(BluetoothDevice.class)
public class ConsoleBluetoothDeviceShadow extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice self;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // The @Direct reflector calls the unshadowed framework method, so building the socket does
        // not re-enter this override.
        BluetoothSocket s = reflector(DeviceReflector.class, self).createInsecureRfcommSocketToServiceRecord(uuid);
        if (AppHost.CONSOLE_ADDRESS.equals(self.getAddress())) {
            ShadowBluetoothSocket ss = Shadow.extract(s);
            // The console reads from the sink what the app writes to the socket, and writes into
            // the feeder what the app will read from it.
            AppHost.console.serve(ss.getOutputStreamSink(), ss.getInputStreamFeeder());
        }
        return s;
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
