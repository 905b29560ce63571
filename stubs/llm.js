// LLM stand-in: answers the Ollama, Gemini, Mistral and OpenAI (HuggingFace) chat calls, plain and streaming,
// with the model's name and the last user message.
require('http').createServer((req, res) => {
    let body = '';
    req.on('data', d => body += d).on('end', () => {
        const b = JSON.parse(body);
        const gemini = req.url.match(/models\/([^:]+):(\w+)/);
        const ollama = req.url.endsWith('/api/chat');
        const messages = b.messages || b.contents.map(m => ({ role: m.role, content: m.parts }));
        const last = messages.filter(m => m.role == 'user').pop().content;
        const reply = `${gemini ? gemini[1] : b.model} heard: ${last.map ? last.map(p => p.text).join('') : last}`;
        const shape = (text, done) => ollama ? { message: { content: text }, done }
            : gemini ? { candidates: [{ content: { parts: [{ text }] }, finishReason: 'STOP' }], usageMetadata: {} }
            : { choices: [{ message: { content: text }, delta: { content: text } }] };
        if (!(gemini ? gemini[2] == 'streamGenerateContent' : b.stream)) return res.end(JSON.stringify(shape(reply, true)));
        const chunks = reply.match(/[^]{1,40}/g).map(text => shape(text, false));
        if (ollama) return res.end([...chunks, shape('', true)].map(c => JSON.stringify(c) + '\n').join(''));
        res.end(chunks.map(c => `data: ${JSON.stringify(c)}\n\n`).join('') + (gemini ? '' : 'data: [DONE]\n\n'));
    });
}).listen(11434, '127.0.0.1');
