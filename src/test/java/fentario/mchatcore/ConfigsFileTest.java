package fentario.mchatcore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import fentario.mchatcore.util.tlv.BytesReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * configs.bin is written through BytesWriter by saveConfig and read back by a new Configs, whose
 * readConfig parses it with BytesReader.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigsFileTest {

    @Test
    public void savedPhoneNumberIsReadBackFromConfigsBin() throws Exception {
        Configs.SavePhoneNumber("Singapore", 65, "91234567");

        File file = CoreApp.getInst().getFileStreamPath("configs.bin");
        assertTrue(file.length() > 0);
        // 15 entries in the TLV group: a count byte, then tag, two-byte length, value.
        assertEquals(15, new BytesReader(Files.readAllBytes(file.toPath())).read());

        new Configs();

        assertEquals("91234567", Configs.getPhoneNumber());
        assertEquals("Singapore", Configs.GetPreferedCountryName());
        assertEquals(65, Configs.getPreferedCountryCode());
    }
}
