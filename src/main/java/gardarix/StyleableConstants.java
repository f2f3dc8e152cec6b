/*
 * Holds integer arrays and offsets into them as public static fields that are not final, so any
 * code can reassign a field or overwrite an array entry and every reader sees the change. Offset
 * fields are declared interleaved, but none is computed from another, so declaration order does
 * not affect any value. A field with no initializer, such as styleableR0Index0, takes the default
 * 0, the first position of its array.
 */
package gardarix;

/**
 * Styleable attribute arrays; each "IndexN" field is the offset N of an attribute
 * within the array whose name it starts with.
 */
public abstract class StyleableConstants {
    /**
     * The styleableR0IndexN fields, scattered through this list, cover every offset from 0 to 35
     * of styleableR0, which holds exactly 36 entries, so styleableR0Index35 names its last entry,
     * 2130969972.
     */
    public static int styleableR0Index8 = 8;
    /**
     * No initializer, so 0 by default; this and styleableZ1Index1 to styleableZ1Index9 cover all
     * ten entries of styleableZ1.
     */
    public static int styleableZ1Index0;
    public static int styleableR0Index9 = 9;
    public static int styleableZ1Index1 = 1;
    public static int styleableR0Index10 = 10;
    public static int styleableZ1Index2 = 2;
    /**
     * Default 0; with styleableCcIndex1 to styleableCcIndex11 it covers the twelve entries of
     * styleableCc.
     */
    public static int styleableCcIndex0;
    public static int styleableR0Index11 = 11;
    public static int styleableZ1Index3 = 3;
    public static int styleableCcIndex1 = 1;
    public static int styleableR0Index12 = 12;
    public static int styleableZ1Index4 = 4;
    public static int styleableCcIndex2 = 2;
    public static int styleableR0Index13 = 13;
    public static int styleableZ1Index5 = 5;
    public static int styleableCcIndex3 = 3;
    public static int styleableR0Index14 = 14;
    public static int styleableZ1Index6 = 6;
    public static int styleableCcIndex4 = 4;
    public static int styleableR0Index15 = 15;
    public static int styleableZ1Index7 = 7;
    public static int styleableCcIndex5 = 5;
    public static int styleableR0Index16 = 16;
    public static int styleableZ1Index8 = 8;
    public static int styleableCcIndex6 = 6;
    public static int styleableR0Index17 = 17;
    public static int styleableZ1Index9 = 9;
    public static int styleableCcIndex7 = 7;
    public static int styleableR0Index18 = 18;
    public static int styleableCcIndex8 = 8;
    public static int styleableR0Index19 = 19;
    /**
     * Default 0. styleableKk1 holds the same ten values in the same order as styleableZ1, so its
     * offsets pick the same values, but the two are separate array objects and writing to one
     * leaves the other unchanged.
     */
    public static int styleableKk1Index0;
    public static int styleableCcIndex9 = 9;
    public static int styleableR0Index20 = 20;
    public static int styleableKk1Index1 = 1;
    public static int styleableCcIndex10 = 10;
    public static int styleableR0Index21 = 21;
    public static int styleableKk1Index2 = 2;
    /**
     * Last offset of styleableCc, whose entry 11 is 2130969590.
     */
    public static int styleableCcIndex11 = 11;
    public static int styleableR0Index22 = 22;
    public static int styleableKk1Index3 = 3;
    public static int styleableR0Index23 = 23;
    public static int styleableKk1Index4 = 4;
    public static int styleableR0Index24 = 24;
    public static int styleableKk1Index5 = 5;
    /**
     * Default 0, the only valid offset because styleableQq has one entry; that value, 2130969951,
     * is also entry 4 of styleableB0.
     */
    public static int styleableQqIndex0;
    public static int styleableR0Index25 = 25;
    public static int styleableKk1Index6 = 6;
    public static int styleableR0Index26 = 26;
    public static int styleableKk1Index7 = 7;
    public static int styleableR0Index27 = 27;
    public static int styleableKk1Index8 = 8;
    public static int styleableR0Index28 = 28;
    /**
     * Last offset of styleableKk1, naming 2130969770, the same value styleableZ1Index9 names in
     * styleableZ1.
     */
    public static int styleableKk1Index9 = 9;
    public static int styleableR0Index29 = 29;
    public static int styleableR0Index30 = 30;
    public static int styleableR0Index31 = 31;
    public static int styleableR0Index32 = 32;
    public static int styleableR0Index33 = 33;
    public static int styleableR0Index34 = 34;
    public static int styleableR0Index35 = 35;
    /**
     * Default 0; styleableB0 has five entries, offsets 0 to 4, and its first four equal
     * styleableK0's in order, so offsets 0 to 3 name the same values in both arrays.
     */
    public static int styleableB0Index0;
    public static int styleableB0Index1 = 1;
    public static int styleableB0Index2 = 2;
    public static int styleableB0Index3 = 3;
    /**
     * No offset 0 is declared for styleableE1; of its three entries only offsets 1 and 2 have
     * fields, naming 2130969216 and 2130969549.
     */
    public static int styleableE1Index1 = 1;
    public static int styleableB0Index4 = 4;
    public static int styleableE1Index2 = 2;
    /**
     * Only the last two of styleableH1's four entries have offsets: 2 names 2130969451 and 3 names
     * 2130969457.
     */
    public static int styleableH1Index2 = 2;
    public static int styleableH1Index3 = 3;
    /**
     * Default 0; styleableK0Index0 to styleableK0Index3 cover all four entries of styleableK0.
     */
    public static int styleableK0Index0;
    public static int styleableK0Index1 = 1;
    public static int styleableK0Index2 = 2;
    public static int styleableK0Index3 = 3;
    /**
     * styleableO1 has 15 entries but only offsets 1, 2, 5, 8, 12 and 13 have fields; offset 1
     * names 16843062 and offset 13 names 2130969947.
     */
    public static int styleableO1Index1 = 1;
    public static int styleableO1Index2 = 2;
    public static int styleableO1Index5 = 5;
    /**
     * Default 0; offsets 0 to 5 cover styleableR's six entries. Those values also appear in
     * styleableZ1 at other positions, 2130968986 being entry 3 here but entry 5 there, so an
     * offset is valid only for the array it is named after.
     */
    public static int styleableRIndex0;
    public static int styleableR0Index0;
    public static int styleableO1Index8 = 8;
    public static int styleableRIndex1 = 1;
    public static int styleableR0Index1 = 1;
    public static int styleableO1Index12 = 12;
    public static int styleableRIndex2 = 2;
    public static int styleableR0Index2 = 2;
    public static int styleableO1Index13 = 13;
    public static int styleableRIndex3 = 3;
    public static int styleableR0Index3 = 3;
    public static int styleableRIndex4 = 4;
    public static int styleableR0Index4 = 4;
    public static int styleableRIndex5 = 5;
    public static int styleableR0Index5 = 5;
    public static int styleableR0Index6 = 6;
    public static int styleableR0Index7 = 7;
    /**
     * Each array is built once during class initialization; styleableA's 29 entries run in
     * ascending order.
     */
    public static int[] styleableA = {2130968667, 2130968675, 2130968676, 2130968914, 2130968915, 2130968916, 2130968917,
            2130968918, 2130968919, 2130968958, 2130968989, 2130968990, 2130969028, 2130969169, 2130969177, 2130969183,
            2130969184, 2130969189, 2130969209, 2130969236, 2130969389, 2130969531, 2130969588, 2130969605, 2130969606,
            2130969748, 2130969752, 2130969896, 2130969910};
    /**
     * Its single value, 16842931, is also the first entry of styleableBb and of styleableZz.
     */
    public static int[] styleableB = {16842931};
    public static int[] styleableC = {16843071};
    /**
     * An empty array rather than null, so its length is 0 and a loop over it runs no times.
     */
    public static int[] styleableD = new int[0];
    /**
     * Five of its six values also appear in styleableA; 2130968827 does not.
     */
    public static int[] styleableE = {2130968667, 2130968675, 2130968827, 2130969169, 2130969752, 2130969910};
    public static int[] styleableF = {2130969061, 2130969215};
    public static int[] styleableG = {16842994, 2130968743, 2130968746, 2130969378, 2130969379, 2130969527, 2130969690,
            2130969698};
    /**
     * The same six values in the same order as styleableW1, held in a separate array.
     */
    public static int[] styleableH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleableI = {16842960, 16843161};
    public static int[] styleableJ = {16843161, 16843849, 16843850, 16843851};
    public static int[] styleableK = {16843033, 2130969717, 2130969893, 2130969894};
    public static int[] styleableL = {16843074, 2130969886, 2130969887, 2130969888};
    public static int[] styleableM = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleableN = {16842804, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130969006,
            2130969008, 2130969009, 2130969010, 2130969012, 2130969013, 2130969014, 2130969015, 2130969032, 2130969094,
            2130969135, 2130969144, 2130969281, 2130969370, 2130969805, 2130969860};
    /**
     * The longest array here, with 127 entries; no offset field in this class points into it, so
     * code reading it by position must supply its own offsets.
     */
    public static int[] styleableO = {16842839, 16842926, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
            2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968606, 2130968607,
            2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968616,
            2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968628,
            2130968631, 2130968632, 2130968633, 2130968634, 2130968657, 2130968716, 2130968735, 2130968736, 2130968737,
            2130968738, 2130968739, 2130968747, 2130968748, 2130968775, 2130968786, 2130968841, 2130968842, 2130968845,
            2130968847, 2130968848, 2130968849, 2130968850, 2130968875, 2130968877, 2130968898, 2130968929, 2130968977,
            2130968982, 2130968983, 2130968995, 2130969000, 2130969019, 2130969020, 2130969024, 2130969025, 2130969027,
            2130969183, 2130969203, 2130969373, 2130969374, 2130969375, 2130969377, 2130969380, 2130969381, 2130969382,
            2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969561, 2130969562, 2130969563,
            2130969587, 2130969589, 2130969613, 2130969615, 2130969616, 2130969617, 2130969650, 2130969653, 2130969658,
            2130969659, 2130969709, 2130969710, 2130969767, 2130969828, 2130969830, 2130969831, 2130969832, 2130969834,
            2130969835, 2130969836, 2130969837, 2130969848, 2130969849, 2130969913, 2130969914, 2130969916, 2130969917,
            2130969958, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980,
            2130969981, 2130969982};
    public static int[] styleableP = {16843534, 2130969658};
    public static int[] styleableQ = {2130968640};
    public static int[] styleableR = {16843247, 16843248, 16843249, 2130968986, 2130969761, 2130969762};
    public static int[] styleableY = {16843173, 16843551, 16844359, 2130968641, 2130969275};
    public static int[] styleableZ = {16843015, 2130968740, 2130968749, 2130968750};
    public static int[] styleableAa = {2130969274, 2130969736};
    public static int[] styleableBb = {16842931, 2130969288, 2130969289, 2130969290, 2130969339, 2130969352, 2130969353};
    /**
     * Offsets 0 to 11 declared above all fall inside these twelve entries; offset 6, for example,
     * names 2130968978.
     */
    public static int[] styleableCc = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968978, 2130968979,
            2130968980, 2130968984, 2130969534, 2130969590};
    public static int[] styleablePp = {2130968652, 2130968653, 2130968695, 2130968840, 2130969011, 2130969161, 2130969708,
            2130969871};
    /**
     * One entry only, so styleableQqIndex0 is its sole valid offset.
     */
    public static int[] styleableQq = {2130969951};
    public static int[] styleableSs = {2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142};
    public static int[] styleableTt = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969134, 2130969143, 2130969144,
            2130969145, 2130969945};
    public static int[] styleableUu = {16842755, 16842960, 16842961};
    /**
     * styleableUu without its middle entry, so one offset names different values in the two
     * arrays: offset 1 is 16842961 here but 16842960 in styleableUu.
     */
    public static int[] styleableVv = {16842755, 16842961};
    public static int[] styleableWw = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static int[] styleableXx = {16843173, 16844052};
    public static int[] styleableYy = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968990, 2130968998, 2130969459,
            2130969685};
    public static int[] styleableZz = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleableA0 = {16843436, 16843437};
    /**
     * Differs from styleableK0 only by the extra entry at offset 4, the same value styleableQq
     * holds.
     */
    public static int[] styleableB0 = {16842930, 16843256, 2130969049, 2130969050, 2130969951};
    public static int[] styleableH0 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] styleableI0 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968605, 2130968625, 2130968627, 2130968642, 2130968913,
            2130969197, 2130969198, 2130969539, 2130969680, 2130969919};
    public static int[] styleableJ0 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969603,
            2130969741};
    public static int[] styleableK0 = {16842930, 16843256, 2130969049, 2130969050};
    public static int[] styleableP0 = {16843126, 16843465, 2130969551};
    public static int[] styleableQ0 = {2130969727};
    /**
     * 36 entries in ascending order; for example offset 0 names 16842754 and offset 16 names
     * 2130968637.
     */
    public static int[] styleableR0 = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242,
            16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968637, 2130968639, 2130968971,
            2130968975, 2130969034, 2130969037, 2130969149, 2130969189, 2130969195, 2130969223, 2130969258, 2130969283,
            2130969548, 2130969576, 2130969657, 2130969677, 2130969700, 2130969760, 2130969896, 2130969972};
    /**
     * Holds the same four values as styleableD1, yet the two are distinct arrays, so an entry
     * changed in one stays unchanged in the other.
     */
    public static int[] styleableC1 = {16842994, 16843049, 16843050, 2130968638};
    public static int[] styleableD1 = {16842994, 16843049, 16843050, 2130968638};
    public static int[] styleableE1 = {16843239, 2130969216, 2130969549};
    public static int[] styleableH1 = {16843039, 16843040, 2130969451, 2130969457};
    /**
     * Sixteen entries that include every AttrConstants value, attrA at offset 0 through attrJ at
     * offset 15; offsets 5 to 9 and 12 hold values with no AttrConstants field.
     */
    public static int[] styleableK1 = {2130968771, 2130968981, 2130969021, 2130969026, 2130969591, 2130969592, 2130969593,
            2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969652, 2130969765, 2130969766};
    public static int[] styleableL1 = {2130969553, 2130969559};
    public static int[] styleableM1 = {16842948, 16842987, 16842993, 2130968987, 2130969089, 2130969090, 2130969091, 2130969092,
            2130969093, 2130969286, 2130969447, 2130969448, 2130969449, 2130969450, 2130969467, 2130969468, 2130969629,
            2130969707, 2130969718};
    public static int[] styleableN1 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968645,
            2130968646, 2130968660, 2130968820, 2130968903, 2130968968, 2130969163, 2130969168, 2130969176, 2130969199,
            2130969283, 2130969610, 2130969611, 2130969647, 2130969648, 2130969649, 2130969747, 2130969759, 2130969949,
            2130969964};
    /**
     * Fifteen entries, only six of which have offset fields above.
     */
    public static int[] styleableO1 = {16842994, 16843062, 2130968630, 2130968972, 2130969458, 2130969466, 2130969474,
            2130969642, 2130969651, 2130969654, 2130969655, 2130969656, 2130969688, 2130969947, 2130969952};
    public static int[] styleableV1 = {16842930, 16843126, 16843131, 16843362, 2130969588};
    /**
     * A separate copy of styleableH's values.
     */
    public static int[] styleableW1 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its lone value, 16843161, is entry 1 of styleableI and entry 0 of styleableJ.
     */
    public static int[] styleableX1 = {16843161};
    public static int[] styleableY1 = {16843044, 16843045, 16843074, 2130969689, 2130969711, 2130969763, 2130969764, 2130969768,
            2130969880, 2130969881, 2130969882, 2130969924, 2130969934, 2130969935};
    /**
     * Ten entries; offsets 0 to 2 and 5 to 7 hold styleableR's six values in order, with two extra
     * values between them and two after.
     */
    public static int[] styleableZ1 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968986, 2130969761, 2130969762,
            2130969769, 2130969770};
    /**
     * Equal to styleableZ1 entry for entry, with its own offset fields.
     */
    public static int[] styleableKk1 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968986, 2130969761, 2130969762,
            2130969769, 2130969770};
    public static int[] styleableVv1 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969135, 2130969144, 2130969805, 2130969860};
    public static int[] styleableWw1 = {16842927, 16843072, 2130968741, 2130968829, 2130968830, 2130968914, 2130968915,
            2130968916, 2130968917, 2130968918, 2130968919, 2130969389, 2130969391, 2130969445, 2130969460, 2130969528,
            2130969529, 2130969588, 2130969748, 2130969750, 2130969751, 2130969896, 2130969900, 2130969901, 2130969902,
            2130969903, 2130969904, 2130969905, 2130969907, 2130969908};
    public static int[] styleableXx1 = {16842752, 16842970, 2130969555, 2130969558, 2130969870};
    public static int[] styleableYy1 = {16842964, 2130968677, 2130968679};
    /**
     * Last array in the class; no offset field here points into it.
     */
    public static int[] styleableZz1 = {16842960, 16842994, 16842995};
}
