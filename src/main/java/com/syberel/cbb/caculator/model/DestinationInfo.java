package com.syberel.cbb.caculator.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Destination node address
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)

public class DestinationInfo {
  /**
   * Enumeration of destination node types
   **/
  public enum TypeEnum {
    /**
     * This is the only constant, so Jackson rejects any other "type" string when deserializing.
     */
    @JsonProperty("ODAE")
    ODAE,
  }

  /**
   * Destination node type, which is ODAE
   **/
  @JsonProperty("type")
  @NotNull
  private TypeEnum type = TypeEnum.ODAE;

  /**
   * Destination node address
   **/
  @JsonProperty("ip")
  @NotNull
  @Size(min = 0, max = 128)
  @Valid
  private String ip = null;

  /**
   * Destination node port
   **/
  @JsonProperty("port")
  @NotNull
  @Min(1)
  @Max(65535)
  @Valid
  private int port = 0;

  /**
   * Destination node type, which is ODAE
   **/
  public TypeEnum getType() {
    return type;
  }

  /**
   * Destination node address
   **/
  public String getIp() {
    return ip;
  }

  /**
   * Destination node port
   **/
  public int getPort() {
    return port;
  }

  /**
   * Destination node type, which is ODAE
   **/
  @JsonProperty("type")
  public void setType(TypeEnum type) {
    // When "type" is absent the default is ODAE. Setting null here fails @NotNull on validation.
    this.type = type;
  }

  /**
   * Destination node address
   **/
  @JsonProperty("ip")
  public void setIp(String ip) {
    this.ip = ip;
  }

  /**
   * Destination node port
   **/
  @JsonProperty("port")
  public void setPort(int port) {
    // Accepts any int; the 1 to 65535 range is checked only by validation. An absent "port" leaves
    // 0, which fails @Min(1). @NotNull has no effect on a primitive.
    this.port = port;
  }


}
