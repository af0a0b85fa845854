/*
 * Ajax hook of the WebView intercept SDK. Injected at the top of first-party HTML pages by
 * WebAjaxHookRegister, after `window.__ttWebViewHookConfig = {hookJsSwitch, blockApiDomain}`.
 * XMLHttpRequest and fetch calls that the native side wants (__WebViewRequest.isNeedInterceptRequest)
 * are sent through __WebViewRequest.postMessage and answered by window.imy_realxhr_callback(id, response);
 * the others use the page's own objects. Calls to a blocked API domain fail. Hooked calls are
 * reported through __WebViewReport.postMessage.
 */
(function () {
  if (window.__ttWebViewHookInstalled) {
    return;
  }
  window.__ttWebViewHookInstalled = true;

  var config = window.__ttWebViewHookConfig || {};
  var switches = config.hookJsSwitch || {};
  var blockApiDomain = config.blockApiDomain || [];
  var bridge = window.__WebViewRequest;
  var reporter = window.__WebViewReport;
  var pending = {};
  var seq = 0;
  var TIMEOUT_MS = 60000;

  function report(category, method, requestUrl, msg) {
    try {
      if (reporter) {
        reporter.postMessage(JSON.stringify({
          eventName: "webview_hook_monitor",
          url: location.href,
          request_url: requestUrl,
          source: "js",
          method: method,
          category: category,
          msg: msg || "",
          user_agent: navigator.userAgent
        }));
      }
    } catch (e) {
    }
  }

  function absolute(url) {
    try {
      return new URL(String(url), location.href).href;
    } catch (e) {
      return String(url);
    }
  }

  function isBlocked(url) {
    for (var i = 0; i < blockApiDomain.length; i++) {
      if (blockApiDomain[i] && url.indexOf(blockApiDomain[i]) >= 0) {
        return true;
      }
    }
    return false;
  }

  function shouldProxy(url) {
    try {
      return !!bridge && bridge.isNeedInterceptRequest(absolute(url));
    } catch (e) {
      return false;
    }
  }

  function toBase64(buffer) {
    var bytes = new Uint8Array(buffer);
    var text = "";
    for (var i = 0; i < bytes.length; i++) {
      text += String.fromCharCode(bytes[i]);
    }
    return btoa(text);
  }

  function fromBase64(text) {
    var raw = atob(text || "");
    var bytes = new Uint8Array(raw.length);
    for (var i = 0; i < raw.length; i++) {
      bytes[i] = raw.charCodeAt(i);
    }
    return bytes.buffer;
  }

  /* The body as the native side takes it, or null for a body it cannot take (FormData, Blob). */
  function bodyOf(data) {
    if (data === undefined || data === null) {
      return {data: "", isBinary: false};
    }
    if (typeof data === "string") {
      return {data: data, isBinary: false};
    }
    if (typeof URLSearchParams !== "undefined" && data instanceof URLSearchParams) {
      return {data: data.toString(), isBinary: false};
    }
    if (data instanceof ArrayBuffer) {
      return {data: toBase64(data), isBinary: true};
    }
    if (ArrayBuffer.isView(data)) {
      return {data: toBase64(data.buffer.slice(data.byteOffset, data.byteOffset + data.byteLength)), isBinary: true};
    }
    return null;
  }

  window.imy_realxhr_callback = function (id, response) {
    var callback = pending[id];
    if (callback) {
      delete pending[id];
      callback(response);
    }
  };

  function send(method, url, headers, body, responseBinary, callback) {
    var id = "ttwh_" + (++seq) + "_" + Date.now();
    pending[id] = callback;
    setTimeout(function () {
      window.imy_realxhr_callback(id, null);
    }, TIMEOUT_MS);
    bridge.postMessage(JSON.stringify({
      id: id,
      method: method,
      url: url,
      headers: headers,
      data: body.data,
      isBinary: body.isBinary,
      isResponseBinary: responseBinary
    }));
  }

  function headerValue(headers, name) {
    name = String(name).toLowerCase();
    for (var key in headers) {
      if (key.toLowerCase() === name) {
        return headers[key];
      }
    }
    return null;
  }

  if (switches.xhr !== false && window.XMLHttpRequest) {
    var RealXHR = window.XMLHttpRequest;
    var EVENTS = ["readystatechange", "loadstart", "progress", "load", "error", "abort", "timeout", "loadend"];

    var HookXHR = function () {
      var self = this;
      this._real = new RealXHR();
      this._headers = {};
      this._listeners = {};
      this._proxied = false;
      this._responseHeaders = {};
      this.readyState = 0;
      this.status = 0;
      this.statusText = "";
      this.response = null;
      this.responseText = "";
      this.responseURL = "";
      this.responseXML = null;
      this.responseType = "";
      this.timeout = 0;
      this.withCredentials = false;
      this.upload = this._real.upload;
      EVENTS.forEach(function (type) {
        self["on" + type] = null;
        self._real.addEventListener(type, function () {
          if (!self._proxied) {
            self._sync();
            self._fire(type);
          }
        });
      });
    };
    HookXHR.UNSENT = 0;
    HookXHR.OPENED = 1;
    HookXHR.HEADERS_RECEIVED = 2;
    HookXHR.LOADING = 3;
    HookXHR.DONE = 4;

    HookXHR.prototype._sync = function () {
      var real = this._real;
      this.readyState = real.readyState;
      this.status = real.status;
      this.statusText = real.statusText;
      this.responseURL = real.responseURL;
      this.response = real.response;
      if (real.responseType === "" || real.responseType === "text") {
        this.responseText = real.responseText;
      }
      if (real.responseType === "" || real.responseType === "document") {
        try {
          this.responseXML = real.responseXML;
        } catch (e) {
        }
      }
    };

    HookXHR.prototype._fire = function (type) {
      var event = {type: type, target: this, currentTarget: this};
      var handler = this["on" + type];
      if (typeof handler === "function") {
        handler.call(this, event);
      }
      var listeners = (this._listeners[type] || []).slice();
      for (var i = 0; i < listeners.length; i++) {
        listeners[i].call(this, event);
      }
    };

    HookXHR.prototype.addEventListener = function (type, listener) {
      (this._listeners[type] = this._listeners[type] || []).push(listener);
    };

    HookXHR.prototype.removeEventListener = function (type, listener) {
      var listeners = this._listeners[type] || [];
      var index = listeners.indexOf(listener);
      if (index >= 0) {
        listeners.splice(index, 1);
      }
    };

    HookXHR.prototype.open = function (method, url, async) {
      this._method = String(method || "GET").toUpperCase();
      this._url = absolute(url);
      this._proxied = async !== false && shouldProxy(this._url);
      if (!this._proxied) {
        return this._real.open.apply(this._real, arguments);
      }
      this.readyState = 1;
      this._fire("readystatechange");
    };

    HookXHR.prototype.setRequestHeader = function (name, value) {
      if (this._proxied) {
        this._headers[name] = String(value);
      } else {
        this._real.setRequestHeader(name, value);
      }
    };

    HookXHR.prototype.overrideMimeType = function (mime) {
      if (!this._proxied) {
        this._real.overrideMimeType(mime);
      }
    };

    HookXHR.prototype.getResponseHeader = function (name) {
      return this._proxied ? headerValue(this._responseHeaders, name) : this._real.getResponseHeader(name);
    };

    HookXHR.prototype.getAllResponseHeaders = function () {
      if (!this._proxied) {
        return this._real.getAllResponseHeaders();
      }
      var lines = "";
      for (var key in this._responseHeaders) {
        lines += key.toLowerCase() + ": " + this._responseHeaders[key] + "\r\n";
      }
      return lines;
    };

    HookXHR.prototype.abort = function () {
      if (!this._proxied) {
        return this._real.abort();
      }
      this._aborted = true;
      this.readyState = 0;
      this._fire("abort");
      this._fire("loadend");
    };

    HookXHR.prototype._fail = function (type) {
      this.readyState = 4;
      this.status = 0;
      this._fire("readystatechange");
      this._fire(type);
      this._fire("loadend");
    };

    HookXHR.prototype.send = function (data) {
      if (!this._proxied) {
        this._real.responseType = this.responseType;
        this._real.timeout = this.timeout;
        this._real.withCredentials = this.withCredentials;
        return this._real.send(data);
      }
      var self = this;
      if (isBlocked(this._url)) {
        report("block_api_domain", this._method, this._url);
        setTimeout(function () {
          self._fail("error");
        }, 0);
        return;
      }
      var body = bodyOf(data);
      if (body === null) {
        report("unsupported_body", this._method, this._url);
        body = {data: String(data), isBinary: false};
      }
      var responseBinary = this.responseType === "arraybuffer" || this.responseType === "blob";
      report("xhr", this._method, this._url);
      this._fire("loadstart");
      send(this._method, this._url, this._headers, body, responseBinary, function (res) {
        if (self._aborted) {
          return;
        }
        if (!res) {
          self._fail("timeout");
          return;
        }
        self._complete(res);
      });
    };

    HookXHR.prototype._complete = function (res) {
      this.status = res.status || 0;
      this.statusText = res.statusText || "";
      this.responseURL = res.responseURL || this._url;
      this._responseHeaders = res.headers || {};
      this.readyState = 2;
      this._fire("readystatechange");
      var text = res.isResponseBinary ? null : (res.data || "");
      var buffer = res.isResponseBinary ? fromBase64(res.data) : null;
      if (this.responseType === "arraybuffer") {
        this.response = buffer || new TextEncoder().encode(text).buffer;
      } else if (this.responseType === "blob") {
        this.response = new Blob([buffer || text]);
      } else {
        if (text === null) {
          text = new TextDecoder().decode(buffer);
        }
        this.responseText = text;
        if (this.responseType === "json") {
          try {
            this.response = JSON.parse(text);
          } catch (e) {
            this.response = null;
          }
        } else {
          this.response = text;
        }
      }
      this.readyState = 3;
      this._fire("readystatechange");
      this.readyState = 4;
      this._fire("readystatechange");
      this._fire("load");
      this._fire("loadend");
    };

    window.XMLHttpRequest = HookXHR;
  }

  if (switches.fetch !== false && window.fetch) {
    var realFetch = window.fetch;
    window.fetch = function (input, init) {
      init = init || {};
      var url = absolute(typeof input === "string" ? input : (input && input.url) || input);
      var method = String(init.method || (input && input.method) || "GET").toUpperCase();
      var body = bodyOf(init.body);
      if (body === null || (typeof input !== "string" && input && input.body) || !shouldProxy(url)) {
        return realFetch.apply(this, arguments);
      }
      if (isBlocked(url)) {
        report("block_api_domain", method, url);
        return Promise.reject(new TypeError("Failed to fetch"));
      }
      var headers = {};
      var source = init.headers || (input && input.headers);
      if (source && typeof source.forEach === "function") {
        source.forEach(function (value, key) {
          headers[key] = value;
        });
      } else if (source) {
        for (var key in source) {
          headers[key] = String(source[key]);
        }
      }
      report("fetch", method, url);
      return new Promise(function (resolve, reject) {
        send(method, url, headers, body, true, function (res) {
          if (!res || !res.status) {
            reject(new TypeError("Failed to fetch"));
            return;
          }
          var status = res.status;
          var noBody = status === 204 || status === 205 || status === 304 || method === "HEAD";
          resolve(new Response(noBody ? null : fromBase64(res.data), {
            status: status >= 200 && status <= 599 ? status : 200,
            statusText: res.statusText || "",
            headers: res.headers || {}
          }));
        });
      });
    };
  }
})();
