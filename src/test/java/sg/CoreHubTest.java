/*
 * Checks that a purchase broadcast through CoreHub reaches each registered listener in
 * registration order, with id, price, currency and order intact.
 */
package sg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreHubTest {
    @Test
    public void listenersHearPurchasesInRegistrationOrder() {
        List<String> heard = new ArrayList<>();
        for (String name : new String[] {"b", "a"}) {
            CoreHub.reg((id, price, currency, order) -> heard.add(name + id + price + currency + order));
        }
        CoreHub.broadcastInappPurchased("p", 0.5, "USD", "o");

        // The double 0.5 appends as "0.5", so listener "b" records "bp0.5USDo" first.
        assertEquals(Arrays.asList("bp0.5USDo", "ap0.5USDo"), heard);
    }
}
