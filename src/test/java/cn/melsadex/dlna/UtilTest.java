/*
 * Tests Util's conversion between a count of seconds and H:MM:SS text, with -1 for text it cannot
 * read, and how Util.getAbsoluteURL resolves a device's URLs against its URLBase or else its
 * location.
 */
package cn.melsadex.dlna;

import static org.junit.Assert.assertEquals;

import org.cybergarage.upnp.Device;
import org.junit.Test;

public class UtilTest {

    @Test
    public void mediaTimesRoundTripInSecondsAndUnreadableOnesAreMinusOne() {
        assertEquals("1:02:05", Util.formatMediaTime(3725));
        assertEquals(3725, Util.parseMediaTime(Util.formatMediaTime(3725)));
        assertEquals("0:00:00", Util.formatMediaTime(0));
        // The fraction is dropped: 00:02:05.500 gives 2 * 60 + 5 = 125.
        assertEquals(125, Util.parseMediaTime("00:02:05.500"));
        assertEquals(-1, Util.parseMediaTime("NOT_IMPLEMENTED"));
        // A minutes field of 75 is out of range, so the value gives -1 like text, an empty string
        // and null do.
        assertEquals(-1, Util.parseMediaTime("1:75:00"));
        assertEquals(-1, Util.parseMediaTime(""));
        assertEquals(-1, Util.parseMediaTime(null));
    }

    @Test
    public void aDeviceUrlResolvesAgainstItsUrlBaseElseItsLocation() throws Exception {
        // The %s slot takes either nothing or a URLBase element, so one template gives both
        // descriptions.
        String root = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">%s<device><UDN>uuid:d</UDN></device></root>";
        Device device = new Device();
        device.loadDescription(String.format(root, ""));
        device.setLocation("http://localhost:4004/description.xml");
        // Without URLBase the path keeps the location's scheme, host and port and replaces its
        // path.
        assertEquals("http://localhost:4004/icon.png", Util.getAbsoluteURL(device, "/icon.png"));
        device.loadDescription(String.format(root, "<URLBase>http://localhost:5000/base/</URLBase>"));
        assertEquals("http://localhost:5000/base/icon.png", Util.getAbsoluteURL(device, "icon.png"));
        // A URL that is already absolute comes back unchanged even when URLBase is set.
        assertEquals("http://other:1/i.png", Util.getAbsoluteURL(device, "http://other:1/i.png"));
    }
}
