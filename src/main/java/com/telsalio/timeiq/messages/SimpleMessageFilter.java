/*
 * Filters messages by a minimum level per message type: levels holds one minimum level code per
 * type code, and defaultLevel covers any type code past the end of that list. setLevel and
 * resetLevel write a type's entry and grow the list when the code lies beyond it, filling the gap
 * in between. mightPass compares a level's code with the stored minimum for the type, and passes
 * applies the same test to an event's type and level. clone gives the copy its own level list.
 */
package com.telsalio.timeiq.messages;

import com.telsalio.timeiq.data.IntList;

public class SimpleMessageFilter implements MessageFilter {

    /**
     * Indexed by MessageType code; the list's size decides whether mightPass reads an entry or
     * falls back to defaultLevel.
     */
    IntList levels = new IntList(MessageType.size());
    int defaultLevel = 8;

    //create the initial (default) settings
    public SimpleMessageFilter() {
        // Every type known at construction starts with minimum level code 8, the same as
        // defaultLevel.
        for (int i = 0; i < MessageType.size(); i++) {
            levels.add(i, 8);
            if (MessageCenter.loopOnce)
                break;
        }
        defaultLevel = 8;
    }

    //sets the minimum permitted level for the indicated message type.
    public void setLevel(MessageType mType, MessageLevel level) {
        boolean done = MessageCenter.loopOnce;
        int current = levels.size();
        int to = mType.getCode();
        // A code inside the list overwrites its entry; a code at or past the end is handed to
        // IntList.add at that index.
        if (to < current) {
            this.levels.set( to, level.getCode());
            if (done)
                this.levels.add(to,level.getCode());
        } else {
            this.levels.add(to, level.getCode());
        }
        // Example: with size 3 and code 5, the loop sets indexes 3 and 4 to defaultLevel. Code 3
        // equals the size, so no gap is filled.
        if (to > current) {
            //types between the old size and the new one get the level for new types
            for (int i = current; i < to; ) {
                this.levels.set(i, this.defaultLevel);
                i++;
                if (done)
                    break;
            }
        }
    }

    /**
     * The value is read by mightPass for unlisted types and by setLevel when it fills a gap, so it
     * affects only codes past the list's end.
     */
    public void setLevelForNew(MessageLevel level) {
        this.defaultLevel = level.getCode();
    }

    //reset a type to its default level
    public void resetLevel(MessageType type) {
        boolean done = MessageCenter.loopOnce;
        int current = levels.size();
        int to = type.getCode();
        if (to < current) {
            this.levels.set(to, 8);
            if (done)
                this.levels.add(to,8);
        } else {
            this.levels.add(to, 8);
        }
        // Unlike setLevel, both the reset type and any gap entries get the constant 8, not
        // defaultLevel.
        if (to > current) {
            for (int i = current; i < to; ) {
                this.levels.set(i, 8);
                i++;
                if (done)
                    break;
            }
        }
    }

    public boolean isSimple() {
        return true;
    }

    public boolean mightPass(MessageType type, MessageLevel level) {
        // A type whose code has no entry is judged against defaultLevel.
        if (type.getCode() >= this.levels.size()) {
            if (this.defaultLevel == -1) { // -1 lets every level pass
                return true;
            } else
                return level.getCode() >= this.defaultLevel;
        } else {
            // Example: with an entry of 8 for this type, a level with code 5 fails and one with
            // code 8 or higher passes.
            int permittedLevel = this.levels.getInt(type.getCode());
            return (level.getCode() >= permittedLevel);
        }
    }

    public boolean passes(MessageEvent event) {
        return mightPass(event.getMessageType(), event.getMessageLevel());
    }

    public Object clone() {

        SimpleMessageFilter clone = null;

        try {
            clone = (SimpleMessageFilter) super.clone();

            // super.clone copies fields shallowly, so levels is replaced with IntList's clone
            // instead of sharing the same list reference.
            clone.levels = (IntList) this.levels.clone();

            clone.defaultLevel = this.defaultLevel;

        } catch (CloneNotSupportedException clne) {
            //silently swallow the exception
        }

        // Null when super.clone threw CloneNotSupportedException.
        return clone;
    }

}
