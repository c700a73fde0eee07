/*
 * Builds the JSON body for publishing a command: a command name plus an optional CommandAttributes
 * tree. The outer object can only be produced through its nested Builder, and every builder setter
 * returns the builder for chaining. The builder creates the attributes object, and the mvr, tag
 * and streaming sub-objects, lazily on the first non-null value written into them, so a body built
 * without attribute values keeps attributes null. Later setters merge into whatever objects
 * already exist, and create() hands the builder's attributes reference to the body without copying
 * it.
 */
package base.hubble.command;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class PublishCommandRequestBody {
    /**
     * Stays null when the builder never received an attribute value.
     */
    @SerializedName("attributes")
    private CommandAttributes attributes;
    @SerializedName("command")
    private String command;

    /**
     * Private, so the only way to get an instance is Builder.create(). It copies the two
     * references, so the attributes object stays shared with the builder.
     */
    private PublishCommandRequestBody(Builder builder) {
        this.attributes = builder.attributes;
        this.command = builder.command;
    }

    public CommandAttributes getAttributes() {
        return attributes;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Collects values across calls. Every setter ignores a null argument except setCommand and
     * setCommandAttributes, so passing null cannot clear an attribute that was already written.
     */
    public static class Builder {
        private String command = null;
        private CommandAttributes attributes = null;

        public Builder() {

        }

        /**
         * Stores the command upper-cased, e.g. "snap" becomes "SNAP". Locale.ENGLISH keeps the
         * result independent of the device locale, where a default such as Turkish would turn "i"
         * into a dotted capital. A null argument clears any earlier command.
         */
        public Builder setCommand(String command) {
            if (command != null) {
                this.command = command.toUpperCase(Locale.ENGLISH);
            } else {
                this.command = null;
            }
            return this;
        }

        /**
         * Replaces the whole attributes object, discarding every value written by earlier setters.
         * Setters called afterwards write into the passed object itself, so the caller's instance
         * is changed. Passing null returns the builder to the lazy-creation state.
         */
        public Builder setCommandAttributes(CommandAttributes args) {
            this.attributes = args;
            return this;
        }

        /**
         * Replaces the whole mvr sub-object, so order matters. Calling setMvrToggleGrid first and
         * this afterwards loses the grid. Calling this first lets setMvrToggleGrid and
         * setMvrToggleZone write into the passed instance.
         */
        public Builder setMvrAttributes(CommandMvrAttributes mvrToggleAttributes) {
            if (mvrToggleAttributes != null) {
                // Lazy creation shared by every attribute setter below: the attributes object
                // exists only once some non-null value needs a place to go.
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setMvrToggleAttributes(mvrToggleAttributes);
            }
            return this;
        }

        /**
         * Replaces the whole tag sub-object, dropping any tag id, MAC or type set earlier through
         * the single-value tag setters.
         */
        public Builder setTagAttributes(CommandTagAttributes tagAttributes) {
            if (tagAttributes != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setTagAttributes(tagAttributes);
            }
            return this;
        }

        /**
         * Like setMvrAttributes, this replaces the entire streaming sub-object. Values from
         * setClientNatIp, setStreamId and the other streaming setters made earlier are dropped.
         */
        public Builder setStreamingAttributes(CommandStreamingAttributes streamingAttributes) {
            if (streamingAttributes != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        public Builder setAlarm(String mode) {
            if (mode != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setAlarm(mode);
            }
            return this;
        }

        public Builder setDogBarks(String dogbarks) {
            if (dogbarks != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setDogBarks(dogbarks);
            }
            return this;
        }

        public Builder setDur(String dur) {
            if (dur != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setDur(dur);
            }
            return this;
        }

        public Builder setDutyCycle(String duty_cycle) {
            if (duty_cycle != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setDutyCycle(duty_cycle);
            }
            return this;
        }

        public Builder setManualRec(String manual_rec) {
            if (manual_rec != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setManualRec(manual_rec);
            }
            return this;
        }

        public Builder setManualSnap(String manual_snap) {
            if (manual_snap != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setManualSnap(manual_snap);
            }
            return this;
        }

        /**
         * Sets the top-level mode attribute; the mode inside streaming_attributes is a separate
         * field written by setStreamMode.
         */
        public Builder setMode(String mode) {
            if (mode != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setMode(mode);
            }
            return this;
        }

        public Builder setRec(String rec) {
            if (rec != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setRec(rec);
            }
            return this;
        }

        public Builder setSetup(String setup) {
            if (setup != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setSetup(setup);
            }
            return this;
        }

        public Builder setSnap(String snap) {
            if (snap != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setSnap(snap);
            }
            return this;
        }

        public Builder setStreamName(String stream_name) {
            if (stream_name != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                attributes.setStreamName(stream_name);
            }
            return this;
        }

        public Builder setValue(String value) {
            if (value != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }
                attributes.setValue(value);
            }
            return this;
        }

        /**
         * Sets one mvr value without disturbing the other. If an mvr object already exists it is
         * reused; otherwise a new one is made. For example, setMvrToggleZone(z) followed by
         * setMvrToggleGrid(g) leaves one object holding both z and g.
         */
        public Builder setMvrToggleGrid(String grid) {
            if (grid != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandMvrAttributes mvrToggleAttributes = attributes.getMvrToggleTttributes() != null ? attributes.getMvrToggleTttributes() : new CommandMvrAttributes();

                mvrToggleAttributes.setGrid(grid);
                // Writing the object back matters only when it was freshly created; for a reused
                // instance it stores the same reference again.
                attributes.setMvrToggleAttributes(mvrToggleAttributes);
            }
            return this;
        }

        public Builder setMvrToggleZone(String zone) {
            if (zone != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandMvrAttributes mvrToggleAttributes = attributes.getMvrToggleTttributes() != null ? attributes.getMvrToggleTttributes() : new CommandMvrAttributes();

                mvrToggleAttributes.setZone(zone);
                attributes.setMvrToggleAttributes(mvrToggleAttributes);
            }
            return this;
        }

        /**
         * The tag setters follow the same merge pattern, so setTagId, setTagMac and setTagType can
         * be called in any order and all end up in one tag object.
         */
        public Builder setTagId(String tag_id) {
            if (tag_id != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandTagAttributes tagAttributes = attributes.getTagAttributes() != null ? attributes.getTagAttributes() : new CommandTagAttributes();

                tagAttributes.setTagId(tag_id);
                attributes.setTagAttributes(tagAttributes);
            }
            return this;
        }

        public Builder setTagMac(String tag_mac) {
            if (tag_mac != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandTagAttributes tagAttributes = attributes.getTagAttributes() != null ? attributes.getTagAttributes() : new CommandTagAttributes();

                tagAttributes.setTagMac(tag_mac);
                attributes.setTagAttributes(tagAttributes);
            }
            return this;
        }

        public Builder setTagType(String tag_type) {
            if (tag_type != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandTagAttributes tagAttributes = attributes.getTagAttributes() != null ? attributes.getTagAttributes() : new CommandTagAttributes();

                tagAttributes.setTagType(tag_type);
                attributes.setTagAttributes(tagAttributes);
            }
            return this;
        }

        /**
         * The six streaming setters merge into one shared streaming object the same way; calling
         * setClientNatIp and then setClientNatPort yields both values under streaming_attributes.
         */
        public Builder setClientNatIp(String client_nat_ip) {
            if (client_nat_ip != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setClientNatIp(client_nat_ip);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        public Builder setClientNatPort(String client_nat_port) {
            if (client_nat_port != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setClientNatPort(client_nat_port);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        /**
         * Writes the mode inside streaming_attributes, not the top-level mode attribute set by
         * setMode.
         */
        public Builder setStreamMode(String mode) {
            if (mode != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setMode(mode);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        public Builder setStreamId(String stream_id) {
            if (stream_id != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setStreamId(stream_id);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        /**
         * Takes the time stamp as an unparsed String; no format is checked here.
         */
        public Builder setTimestamp(String time_stamp) {
            if (time_stamp != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setTimeStamp(time_stamp);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        public Builder setYear(String year) {
            if (year != null) {
                if (attributes == null) {
                    attributes = new CommandAttributes();
                }

                CommandStreamingAttributes streamingAttributes = attributes.getStreamingAttributes() != null ? attributes.getStreamingAttributes() : new CommandStreamingAttributes();

                streamingAttributes.setYear(year);
                attributes.setStreamingAttributes(streamingAttributes);
            }
            return this;
        }

        /**
         * Does not copy or reset anything. The body shares the builder's attributes object, so
         * setters called on the same builder after create() change bodies already built, provided
         * attributes was non-null at create() time. Reusing one builder for several bodies
         * therefore links them.
         */
        public PublishCommandRequestBody create() {
            return new PublishCommandRequestBody(this);
        }
    }
}
