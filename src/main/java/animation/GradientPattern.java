/*
 * Slides a 16-pixel window along a 357-entry colour ramp that starts at foreColor. The ramp is
 * rebuilt on every step. cycle is kept between steps and chooses the window start.
 */
package animation;

public class GradientPattern extends StripAnimation {

    private int position = 0;
    private int cycle = 0;
    private Integer[] output = new Integer[16];
    private Integer[] curve = new Integer[357];

    private void step() {

        // build a colour ramp by stepping the green, red and blue channels in turn
        curve[0]=foreColor;
        position=0;
        // Seven segments of 51 steps each add or subtract 5 in one channel, for a change of 255
        // per segment. Segment 1 adds to green, 2 subtracts from red, 3 adds to blue, 4 subtracts
        // from green, 5 adds to red, 6 subtracts from blue, and 7 adds to green.
        while(position<356){
            if(position>=0 && position<=50){ curve[position+1] = curve[position] + (5<<8); }
            else if(position>=51 && position<=101){ curve[position+1] = curve[position] - (5<<16); }
            else if(position>=102 && position<=152){ curve[position+1] = curve[position] + (5); }
            else if(position>=153 && position<=203){ curve[position+1] = curve[position] - (5<<8); }
            else if(position>=204 && position<=254){ curve[position+1] = curve[position] + (5<<16); }
            else if(position>=255 && position<=305){ curve[position+1] = curve[position] - (5); }
            else if(position>=306){ curve[position+1] = curve[position] + (5<<8); }
            position++;
        }

        for(int i = 0; i<16; i++){
            // Cycle 0 reads curve[289..304] and cycle 289 reads curve[0..15]. Cycle 290 becomes
            // -16 and reads curve[305..320], the highest index ever read.
            position = (cycle > 289) ? cycle - 306 : cycle;
            output[i] = (Integer) curve[289-position+i];
        }
        cycle++;
        // After cycle 305, which reads curve[290..305], the window returns to its start.
        if (cycle == 306) {
            cycle = 0;
        }
        pushPixels(output);
        scheduleNext(70);
    }

    @Override
    public Runnable createStep() {
        return this::step;
    }

    @Override
    public void reset() {
        stop();
    }
}
