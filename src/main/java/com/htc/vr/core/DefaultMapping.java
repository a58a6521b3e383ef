/*
 * Builds a map from device input ids to the input attributes an app requested for one target
 * device. setup passes the requests through stages that fill a shared 32-slot table: slot i holds
 * the requested id that device id i will serve, and 0 marks a free slot. processMappingTrigger
 * first lets a lone digital or analog trigger stand in for the other, and processBC then maps each
 * remaining id to itself. parser inverts the table and keys each request by the device id that
 * serves it, while the other compare and exchange helpers fill slots the same way and return the
 * requests left unmatched.
 */
package com.htc.vr.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class DefaultMapping {

    static final String FMT_MAPPING = "(src, dst) ==> (%2d, %2d)";
    static final String TAG = "InputDevMapping";



    /**
     * Bit flags, so one int can carry several kinds of input: Button|Touch is 3, and the
     * getCapability helpers add Analog_2D (8) for a two-dimensional axis.
     */
    class InputType {
        public final static int Button = 1;
        public final static int Touch = 2;
        public final static int Analog = 4;
        public final static int Analog_2D = 8;
    }

    /**
     * Returns a map keyed by device input id, with any request that no stage placed stored under
     * key 0. The clone lets the stages shrink their own list while parser still receives the full
     * request in src. Ids in src must lie in 0..31, since they index the 32-slot tables directly.
     */
    public HashMap<Integer, InputAttribute> setup(DeviceInformation target, InputAttribute[] src) {

        InputAttribute[] source = src.clone();
        int[] srcKeyTable = new int[32];
        HashMap<Integer, InputAttribute> dstKeyTable;

        Log.i(TAG, "InputDevice devCap:" + target);
        Log.i(TAG, "request count: " + src.length);

        if (source.length == 0) { // Nothing to map
            Log.i(TAG, "app dose not request input devcie");
            dstKeyTable = parser(src, srcKeyTable);
        } else {
            // The trigger swap runs before processBC because processBC maps every id left in the
            // list to itself, so the substituted trigger has to leave the list first.
            source = processMappingTrigger(target, source, srcKeyTable);
            if (source.length == 0) { // Nothing to map
                dstKeyTable = parser(src, srcKeyTable);
            } else {
                // Every branch ends in parser over the full original src; the shrinking list only
                // decides whether leftover requests are logged.
                source = processBC(source, srcKeyTable);
                if (source.length == 0) { // Nothing to map
                    dstKeyTable = parser(src, srcKeyTable);
                } else {
                    // warning for unmapped list.
                    warning("Unmapped InputDevice table", source);
                    dstKeyTable = parser(src, srcKeyTable);
                }
            }
        }

        return dstKeyTable;
    }

    static void dump(String msg, int[] table) {
    }

    static void dump(int src, int dst) {
    }

    static StringBuilder convert(InputAttribute[] array) {
        StringBuilder str = new StringBuilder();
        for (InputAttribute attr : array) {
            String tmp = String.format("(%d, %d, %d)", attr.getId(), attr.getCapability(), attr.getAxisType());
            str.append(" " + tmp);
        }
        return str;
    }

    static void dump(String msg, InputAttribute[] array) {
    }

    static void dump(HashMap<Integer, InputAttribute> table) {
    }

    static void dump(InputAttribute[] array) {
    }


    static void warning(String msg, InputAttribute[] array) {
        StringBuilder str = convert(array);
        if (str.length() > 0)
            Log.d(TAG, "Item(dst, cap) =>" + str);
    }

    /**
     * Inverts the slot table and keys each request by the device id that serves it. Example: with
     * input[9] = 17 and input[5] = 5, location[17] = 9 and location[5] = 5, so request 17 is
     * stored under 9 and request 5 under 5.
     */
    static HashMap<Integer, InputAttribute> parser(InputAttribute[] src, int[] input) {

        dump("srcKeyTable", input);

        int[] location = new int[input.length];
        // Slot 0 is skipped, and each stored value must be below input.length to index location;
        // if two slots hold the same id, the higher slot wins.
        for (int i = 1; i < location.length; i++) {
            int dst = input[i];
            if (dst == 0)
                continue;

            location[dst] = i;
        }

        dump("dstKeyTable", location);

        HashMap<Integer, InputAttribute> dst = new HashMap<>();
        StringBuilder str = null;
        for (InputAttribute attr : src) {
            // An id that no slot serves reads location 0, is stored under key 0, and is collected
            // below for one warning line.
            dst.put(location[attr.getId()], attr);
            // check mapping fail.
            if (location[attr.getId()] == 0) {
                if (str == null) {
                    str = new StringBuilder();
                    str.append(attr.getId());
                } else {
                    str.append(" " + attr.getId());
                }
                str.append(" ");
            }
        }

        if (str != null)
            Log.i(TAG, "Warning: " + str + " is not found");

        dump(dst);
        return dst;
    }


    // will update src and dst
    // the rest items will saved in source as result.
    static InputAttribute[] compareInputId(DeviceInformation src, InputAttribute[] source, int[] input) {
        dump("++++++++++++++++++++++ compareInputId", source);
        ArrayList<InputAttribute> tmp = new ArrayList<>();

        for (InputAttribute attr : source) {
            // A request maps to the same device id whenever the device reports any capability for
            // it; this does not look at whether that slot is already filled.
            final int dst = attr.getId();

            // find same device type
            if (src.getCapability(dst) != 0) {
                dump(dst, dst);
                input[dst] = dst;
            } else {
                tmp.add(attr);
            }
        }
        dump("---------------------- compareInputId", input);

        return tmp.toArray(new InputAttribute[tmp.size()]);
    }

    // For axis type 1, keep only the button/touch bits and mark the capability as Analog_2D.
    static int getCapability(InputAttribute attr) {
        int capability = attr.getCapability();
        if (attr.getAxisType() == 1) {
            // Example: capability 7 (Button, Touch, Analog) with axis type 1 becomes 8 | (7 & 3) =
            // 11, so the Analog bit is replaced by Analog_2D.
            capability = InputType.Analog_2D | (capability & (InputType.Button | InputType.Touch));
        }
        return capability;
    }

    /**
     * Device-side twin of the attribute overload: the axis rule applies only when the device's
     * axis-type map has an entry for id, otherwise the raw capability is returned.
     */
    static int getCapability(DeviceInformation info, int id) {
        int capability = info.getCapability(id);
        if (info.getAxisType().containsKey(id)) {
            Integer axisType = info.getAxisType().get(id);
            if (axisType == 1) {
                capability = InputType.Analog_2D | (capability & (InputType.Button | InputType.Touch));
            }
        }
        return capability;
    }

    /**
     * Lets a device with one kind of trigger serve a request for the other kind, recording
     * input[deviceTrigger] = requestedTrigger and returning the requests without the trigger. When
     * no swap is needed or the slot is taken, source comes back unchanged.
     */
    static InputAttribute[] processMappingTrigger(DeviceInformation src, InputAttribute[] source, int[] input) {
        dump("++++++++++++++++++++++ processMappingTrigger", source);
        // enum WVR_InputId;
        int WVR_DIGTIAL_TRIGGER = 9;
        int WVR_ANALOG_TRIGGER = 17;

        ArrayList<InputAttribute> tmp = new ArrayList<>();
        for (InputAttribute attr : source) {
            tmp.add(attr);
        }

        InputAttribute trigger = null;
        int dstBitmask = 0;

        // Builds a bitmask of requested ids with non-zero capability; ids must be below 32 because
        // an int shift uses only the low five bits. trigger ends up as the last request with id 9
        // or 17.
        for (InputAttribute attr : source) {
            int dst = attr.getId();

            // Requested ids with any capability
            if (attr.getCapability() != 0)
                dstBitmask |= 1 << dst;

            // Trigger
            if ((dst == WVR_DIGTIAL_TRIGGER) || dst == WVR_ANALOG_TRIGGER) {
                trigger = attr;
            }
        }

        int analog = src.getButton() | src.getTouch() | src.getAnalog();
        Log.i(TAG, "src  " + Utils.getBitmaskString(analog));
        Log.i(TAG, "dst  " + Utils.getBitmaskString(dstBitmask));

        // Need Trigger mapping
        boolean needTriggerMapping = ((Utils.getValueBoolean(analog, WVR_DIGTIAL_TRIGGER)
                ^ Utils.getValueBoolean(analog, WVR_ANALOG_TRIGGER)) // Only one trigger on the device
                & (Utils.getValueBoolean(dstBitmask, WVR_DIGTIAL_TRIGGER) ^ Utils.getValueBoolean(dstBitmask, WVR_ANALOG_TRIGGER)) // Only one trigger requested
                & (Utils.getValueBoolean(dstBitmask, WVR_DIGTIAL_TRIGGER) ^ Utils.getValueBoolean(analog, WVR_DIGTIAL_TRIGGER))); // Requested trigger differs from the device's

        // Nothing to check
        if (needTriggerMapping == false) {
            // Reached when the device has both or neither trigger, the request names both or
            // neither, or it names the device's own trigger; e.g. requesting 9 from a device with
            // only 9 ends here.
            Log.i(TAG, "---------------------- processMappingTrigger not do");
            return source;
        }

        // trigger is non-null here, since the check needs exactly one trigger bit in dstBitmask. A
        // slot that is already filled is not overwritten, and the request is then returned
        // unchanged.
        if ((trigger.getId() == WVR_ANALOG_TRIGGER) && (input[WVR_DIGTIAL_TRIGGER] == 0)) {
            // Example: the device has only 9 and the request only 17, so input[9] = 17 and parser
            // later keys request 17 under device id 9.
            dump(WVR_DIGTIAL_TRIGGER, trigger.getId());
            input[WVR_DIGTIAL_TRIGGER] = trigger.getId();
        } else if ((trigger.getId() == WVR_DIGTIAL_TRIGGER) && (input[WVR_ANALOG_TRIGGER] == 0)) {
            dump(WVR_ANALOG_TRIGGER, trigger.getId());
            input[WVR_ANALOG_TRIGGER] = trigger.getId();
        } else {
            Log.i(TAG, "***************** ERROR *****************");
            Log.d(TAG, "dst: " + trigger.getId());
            return source;
        }

        // Removes the substituted trigger so processBC does not also map its id to itself.
        tmp.remove(trigger);
        dump("---------------------- compareInputId", input);

        return tmp.toArray(new InputAttribute[tmp.size()]);
    }


    /**
     * Sets input[id] = id for every given request, replacing any value already in that slot, and
     * returns an empty array.
     */
    static InputAttribute[] processBC(InputAttribute[] ary, int[] input) {
        dump("++++++++++++++++++++++ processBC", ary);
        ArrayList<InputAttribute> tmp = new ArrayList<>();
        for (InputAttribute attr : ary) {
            int dst = attr.getId();
            input[dst] = dst;

        }
        dump("---------------------- processBC", input);
        Log.i(TAG, "---------------------- processBC");
        return tmp.toArray(new InputAttribute[tmp.size()]);
    }


    /**
     * Each request takes the lowest free slot from 1 up whose normalized device capability equals
     * its own exactly; a request of 11 matches only a device id that also normalizes to 11.
     * Requests with no such slot are returned.
     */
    static InputAttribute[] compareCapability(DeviceInformation src, InputAttribute[] source, int[] input) {
        dump("++++++++++++++++++++++ comparePartialCapability", source);
        ArrayList<InputAttribute> tmp = new ArrayList<>();
        for (InputAttribute attr : source) {
            boolean check = false;
            final int dst = attr.getId();
            final int dstCap = getCapability(attr);

            for (int i = 1; i < input.length; i++) {
                if (input[i] != 0) continue;
                int srcCap = getCapability(src, i);

                if (dstCap != srcCap)
                    continue;

                dump(i, dst);

                // had found, update it.
                input[i] = dst;
                check = true;
                break;
            }

            // over all array, but we still cannot find anyone satisfy.
            if (check == false) {
                tmp.add(attr);
            }
        }
        dump("---------------------- comparePartialCapability", input);

        return tmp.toArray(new InputAttribute[tmp.size()]);
    }



    /**
     * Matches only on the bits in value: a request qualifies if it has all of them, then takes the
     * lowest free slot whose raw, not axis-normalized, device capability also has them. With value
     * 1, a request of 3 can take a device id reporting 5.
     */
    static InputAttribute[] comparePartialCapability(DeviceInformation src, InputAttribute[] source, int[] input, int value) {
        dump("++++++++++++++++++++++ comparePartialCapability: " + value, source);
        ArrayList<InputAttribute> tmp = new ArrayList<>();
        for (InputAttribute attr : source) {
            boolean check = false;
            final int dst = attr.getId();
            final int dstCap = getCapability(attr);


            // target partial capability matched
            if ((dstCap & value) == value) {
                for (int i = 1; i < input.length; i++) {
                    if (input[i] != 0) continue;
                    int srcCap = src.getCapability(i);

                    // source is partial capability matched.
                    if ((srcCap & value) != value)
                        continue;

                    dump(i, dst);

                    // had found, update it.
                    input[i] = dst;
                    check = true;
                    break;
                }
            }

            // over all array, but we still cannot find anyone satisfy.
            if (check == false) {
                tmp.add(attr);
            }
        }
        dump("---------------------- comparePartialCapability: ", input);

        return tmp.toArray(new InputAttribute[tmp.size()]);
    }



    static InputAttribute[] processExchangeButtonTouch(DeviceInformation src, InputAttribute[] source, int[] input) {
        dump("++++++++++++++++++++++ processExchangeButtonTouch", source);
        ArrayList<InputAttribute> tmp = new ArrayList<>();
        for (InputAttribute attr : source) {
            boolean check = false;
            final int dst = attr.getId();
            final int dstCap = getCapability(attr);

            for (int j = 1; j < input.length; j++) {
                if (input[j] != 0) continue;

                // source cap
                int srcCap = src.getCapability(j);

                Log.i(TAG, String.format("(id, cap) src (%2d, %d), dst(%2d, %d)", j, srcCap, dst, dstCap));


                // Groups as (request Button and device Touch) or (device Button and request
                // Touch), since && binds tighter than ||; a request of 1 can take a device id of
                // 2, and a request of 3 one of 1.
                if ( ( (dstCap & InputType.Button) == InputType.Button ) &&
                        ( (srcCap & InputType.Touch) == InputType.Touch ) ||
                        ( (srcCap & InputType.Button) == InputType.Button ) &&
                                ( (dstCap & InputType.Touch) == InputType.Touch ) ) {
                    dump(j, dst);
                    input[j] = dst;
                    check = true;
                    break;
                }

            }

            if (check == false) {
                tmp.add(attr);
            }
        }
        dump("---------------------- processExchangeButtonTouch: ", input);
        return tmp.toArray(new InputAttribute[tmp.size()]);
    }
}
