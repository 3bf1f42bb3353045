/*
 * Accepts every file name except ".nomedia", so listings made with it hide that marker file.
 */
package electrum2.drums;

import java.io.File;
import java.io.FilenameFilter;

class Filter implements FilenameFilter { 

    public boolean accept(File dir, String name) { 
        return (name.compareTo(".nomedia") != 0); 
    } 
}
